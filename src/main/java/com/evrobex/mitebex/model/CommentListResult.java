/*
 * Nests a Page inside a BaseResult response; the Page holds one slice of comments, the total count
 * and the current and last page numbers.
 */
package com.evrobex.mitebex.model;

import java.util.List;

/**
 * One page of a video's comments.
 */
public class CommentListResult extends BaseResult {
    public Page data;

    public static class Page {
        public List<CommentItemBean> data;
        public Integer total;
        /**
         * Unlike total, both page numbers are primitives and stay 0 if never set.
         */
        public int current_page;
        public int last_page;
    }
}
