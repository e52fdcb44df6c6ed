package com.evrobex.mitebex.model;

/**
 * The anchors ranked by followers, one page.
 */
public class PopularAnchorRankResult extends BaseResult {
    public PagesBean<AnchorInfoBean> data;
}
