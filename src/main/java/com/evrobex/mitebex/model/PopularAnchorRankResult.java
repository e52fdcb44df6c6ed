package com.evrobex.mitebex.model;

import java.util.List;

/**
 * The anchors ranked by followers.
 */
public class PopularAnchorRankResult extends BaseResult {
    public Page data;

    public static class Page {
        public List<AnchorInfoBean> rows;
    }
}
