package com.evrobex.mitebex.model;

import java.util.List;

/**
 * One page of the user's feedbacks.
 */
public class FeedbacksResult extends BaseResult {
    public Page data;

    public static class Page {
        public List<FeedbackBean> rows;
        public Integer page;
        public Integer pages;
    }
}
