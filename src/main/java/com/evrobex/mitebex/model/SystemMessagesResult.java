package com.evrobex.mitebex.model;

/**
 * One page of system messages.
 */
public class SystemMessagesResult extends BaseResult {
    public PagesBean<SystemMessageBean> data;
}
