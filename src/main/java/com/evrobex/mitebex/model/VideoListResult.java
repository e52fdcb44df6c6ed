package com.evrobex.mitebex.model;

import java.util.List;

/**
 * One page of videos (data); records is the same list in the short form of cover and url.
 */
public class VideoListResult extends BaseResult {
    public Page data;

    public static class Page {
        public List<VideoItemBean> data;
        public List<VideoRecord> records;
    }

    public static class VideoRecord {
        public String cover;
        public String url;
    }
}
