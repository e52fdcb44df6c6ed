package com.evrobex.mitebex.model;

import java.util.List;

/**
 * One page of the replies to a topic.
 */
public class RoomTopicReplyResult extends BaseResult {
    public Page data;

    public static class Page {
        public List<RoomTopicReplyBean> rows;
        public Integer page;
        public Integer pages;
    }
}
