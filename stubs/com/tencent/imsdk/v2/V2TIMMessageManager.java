// Stand-in for the Tencent IM SDK (imsdk-plus, com.tencent.imsdk.v2), in-process: see V2TIMManager.
package com.tencent.imsdk.v2;

public class V2TIMMessageManager {
    static final V2TIMMessageManager INSTANCE = new V2TIMMessageManager();

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        V2TIMManager manager = V2TIMManager.getInstance();
        manager.handler.post(() -> {
            if (manager.loginUser == null) {
                if (callback != null) callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            V2TIMConversation conversation = V2TIMConversationManager.INSTANCE.get(manager.loginUser, userID);
            if (conversation.unreadCount > 0) {
                conversation.unreadCount = 0;
                V2TIMConversationManager.INSTANCE.changed(manager.loginUser, conversation);
            }
            if (callback != null) callback.onSuccess();
        });
    }
}
