// Stand-in for the Tencent IM SDK (imsdk-plus, com.tencent.imsdk.v2), in-process: see V2TIMManager.
package com.tencent.imsdk.v2;

public abstract class V2TIMConversationListener {
    public void onConversationChanged(java.util.List<V2TIMConversation> conversationList) {}

    public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {}
}
