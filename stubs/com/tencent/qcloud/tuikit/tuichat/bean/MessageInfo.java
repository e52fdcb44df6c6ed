// Stand-in for Tencent TUIKit TUIChat: a message as TUIChat shows it.
package com.tencent.qcloud.tuikit.tuichat.bean;

public class MessageInfo {
    private final String id;
    private final String fromUser;
    private final String groupId;
    private final Object extra;

    public MessageInfo(String id, String fromUser, String groupId, Object extra) {
        this.id = id;
        this.fromUser = fromUser;
        this.groupId = groupId;
        this.extra = extra;
    }

    public String getId() { return id; }

    public String getFromUser() { return fromUser; }

    /** Null for a C2C message. */
    public String getGroupId() { return groupId; }

    /** The text of a text message. */
    public Object getExtra() { return extra; }
}
