package com.evrobex.mitebex.model;

import java.util.List;

/**
 * A comment on an anchor's post, or a reply to one (parentUserName). A comment carries its first
 * reply, and all its replies once they are loaded. createdTime is in seconds.
 */
public class AnchorMsgBean {
    public String avatar;
    public String content;
    public long createdTime;
    public AnchorMsgBean firstReply;
    public Long id;
    public String nickName;
    public String parentUserName;
    public Integer replyCount;
    public Integer userLevel;
    public List<AnchorMsgBean> replys;

    public AnchorMsgBean() {
    }

    public AnchorMsgBean(String avatar, String content, long createdTime, AnchorMsgBean firstReply, Long id,
                         String nickName, String parentUserName, Integer replyCount, Integer userLevel) {
        this.avatar = avatar;
        this.content = content;
        this.createdTime = createdTime;
        this.firstReply = firstReply;
        this.id = id;
        this.nickName = nickName;
        this.parentUserName = parentUserName;
        this.replyCount = replyCount;
        this.userLevel = userLevel;
    }
}
