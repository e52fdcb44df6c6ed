// Stand-in for the Tencent IM SDK (imsdk-plus, com.tencent.imsdk.v2), in-process: see V2TIMManager.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The C2C conversations of each user, kept while the process runs. */
public class V2TIMConversationManager {
    static final V2TIMConversationManager INSTANCE = new V2TIMConversationManager();
    private final Map<String, Map<String, V2TIMConversation>> byOwner = new HashMap<>();
    private final List<V2TIMConversationListener> listeners = new CopyOnWriteArrayList<>();

    public void addConversationListener(V2TIMConversationListener listener) { listeners.add(listener); }

    public void removeConversationListener(V2TIMConversationListener listener) { listeners.remove(listener); }

    /** The signed-in user's conversations, the latest message first. */
    public List<V2TIMConversation> getConversations() {
        Map<String, V2TIMConversation> own = byOwner.get(V2TIMManager.getInstance().loginUser);
        List<V2TIMConversation> list = new ArrayList<>();
        if (own != null) {
            for (V2TIMConversation conversation : own.values()) {
                if (!conversation.messages.isEmpty()) list.add(conversation);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getLastMessage().timestamp, a.getLastMessage().timestamp));
        return list;
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        V2TIMManager.getInstance().handler.post(() -> callback.onSuccess(totalUnread()));
    }

    V2TIMConversation get(String owner, String peer) {
        Map<String, V2TIMConversation> own = byOwner.get(owner);
        if (own == null) byOwner.put(owner, own = new HashMap<>());
        V2TIMConversation conversation = own.get(peer);
        if (conversation == null) own.put(peer, conversation = new V2TIMConversation(peer));
        return conversation;
    }

    void add(String owner, String peer, V2TIMMessage message, boolean unread) {
        V2TIMConversation conversation = get(owner, peer);
        conversation.messages.add(message);
        if (unread) conversation.unreadCount++;
        if (message.nickName != null && peer.equals(message.sender)) conversation.showName = message.nickName;
        changed(owner, conversation);
    }

    void changed(String owner, V2TIMConversation conversation) {
        // The real SDK holds only the signed-in user's conversations, but this store keeps every
        // user's, and a change to any other owner's conversation is filed without telling any
        // listener.
        if (!owner.equals(V2TIMManager.getInstance().loginUser)) return;
        long total = totalUnread();
        for (V2TIMConversationListener listener : listeners) {
            listener.onConversationChanged(Collections.singletonList(conversation));
            listener.onTotalUnreadMessageCountChanged(total);
        }
    }

    private long totalUnread() {
        long total = 0;
        for (V2TIMConversation conversation : getConversations()) total += conversation.unreadCount;
        return total;
    }
}
