// Stand-in for the Tencent IM SDK (imsdk-plus, com.tencent.imsdk.v2), in-process: see V2TIMManager.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/** A C2C conversation of the signed-in user with one peer, holding its messages. */
public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;
    public final String userID;
    public String showName;
    public int unreadCount;
    public final List<V2TIMMessage> messages = new ArrayList<>();

    V2TIMConversation(String userID) {
        this.userID = userID;
        this.showName = userID;
    }

    public String getConversationID() { return "c2c_" + userID; }

    public V2TIMMessage getLastMessage() { return messages.isEmpty() ? null : messages.get(messages.size() - 1); }
}
