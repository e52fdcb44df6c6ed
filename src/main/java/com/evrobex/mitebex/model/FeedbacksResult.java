package com.evrobex.mitebex.model;

/**
 * One page of the user's feedbacks.
 */
public class FeedbacksResult extends BaseResult {
    public PagesBean<FeedbackBean> data;
}
