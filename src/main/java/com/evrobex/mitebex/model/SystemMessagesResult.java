package com.evrobex.mitebex.model;

import java.util.List;

/**
 * One page of system messages.
 */
public class SystemMessagesResult extends BaseResult {
    public Page data;

    public static class Page {
        public List<SystemMessageBean> rows;
        public Integer page;
        public Integer pages;
    }
}
