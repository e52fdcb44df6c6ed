package com.evrobex.mitebex.model;

/**
 * Answer to a new video comment: the id the server gave it.
 */
public class AddCommentResult extends BaseResult {
    public Comment data;

    public static class Comment {
        public String id;
    }
}
