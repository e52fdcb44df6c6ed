package com.evrobex.mitebex.model;

/**
 * One page of the replies to a topic.
 */
public class RoomTopicReplyResult extends BaseResult {
    public PagesBean<RoomTopicReplyBean> data;
}
