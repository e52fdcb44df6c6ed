// Stand-in for the Tencent IM SDK (imsdk-plus, com.tencent.imsdk.v2), in-process: see V2TIMManager.
package com.tencent.imsdk.v2;

/** A text (text set) or custom (customData set) message; userID is the peer of a C2C message. */
public class V2TIMMessage {
    public final String msgID;
    public final String sender;
    public final String nickName;
    public final String userID;
    public final String groupID;
    public final String text;
    public final byte[] customData;
    public final long timestamp = System.currentTimeMillis() / 1000;

    V2TIMMessage(String msgID, String sender, String nickName, String userID, String groupID, String text, byte[] customData) {
        this.msgID = msgID;
        this.sender = sender;
        this.nickName = nickName;
        this.userID = userID;
        this.groupID = groupID;
        this.text = text;
        this.customData = customData;
    }
}
