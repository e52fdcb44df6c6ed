// Stand-in for the Tencent IM SDK (imsdk-plus), in-process. The IM service is played by this
// class: one client (the signed-in user) in this process. A message sent to a group reaches the
// listeners of that group's members other than its sender; a message sent to a user goes into
// that user's conversation and reaches their listeners while they are signed in. The app's own
// local server, in the same process, posts its messages (gifts, red packets, score changes,
// system messages) through postGroupMessage and postC2CMessage. Every state change and callback
// runs on the main thread, as the SDK's callbacks do.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;
    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_GROUP_MEMBER = 10007;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    final Handler handler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    /**
     * Login completes in a single step, so getLoginStatus never returns V2TIM_STATUS_LOGINING,
     * unlike the real SDK while a login is in progress.
     */
    private int loginStatus = V2TIM_STATUS_LOGOUT;
    String loginUser;
    private V2TIMSDKListener sdkListener;
    final List<V2TIMSimpleMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    private V2TIMGroupListener groupListener;
    private final Set<String> joinedGroups = new HashSet<>();
    final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
    private int msgSeq;

    public static V2TIMManager getInstance() { return INSTANCE; }

    public static V2TIMMessageManager getMessageManager() { return V2TIMMessageManager.INSTANCE; }

    public static V2TIMConversationManager getConversationManager() { return V2TIMConversationManager.INSTANCE; }

    public static V2TIMFriendshipManager getFriendshipManager() { return V2TIMFriendshipManager.INSTANCE; }

    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        initialized = true;
        sdkListener = listener;
        if (listener != null) {
            // The connection succeeds at once, with no network; none of the listener's other
            // methods (connect failure, kick-off, expired sig, self-info update) is ever called
            // here, unlike the real SDK, which reports them from its server link.
            handler.post(() -> {
                listener.onConnecting();
                listener.onConnectSuccess();
            });
        }
        return true;
    }

    public void unInitSDK() {
        joinedGroups.clear();
        loginStatus = V2TIM_STATUS_LOGOUT;
        loginUser = null;
        sdkListener = null;
        initialized = false;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        handler.post(() -> {
            if (!initialized) {
                callback.onError(ERR_SDK_NOT_INITIALIZED, "sdk not init");
            } else if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
                callback.onError(ERR_INVALID_PARAMETERS, "userID or userSig is empty");
            } else {
                // Any non-empty userSig is accepted, whereas the real SDK has the server check the
                // signature and fails the login when it doesn't match.
                loginUser = userID;
                loginStatus = V2TIM_STATUS_LOGINED;
                if (!profiles.containsKey(userID)) {
                    profiles.put(userID, new V2TIMUserFullInfo(userID, null, null, 0));
                }
                callback.onSuccess();
            }
        });
    }

    public void logout(V2TIMCallback callback) {
        handler.post(() -> {
            joinedGroups.clear();
            loginUser = null;
            loginStatus = V2TIM_STATUS_LOGOUT;
            if (callback != null) callback.onSuccess();
        });
    }

    public int getLoginStatus() { return loginStatus; }

    public String getLoginUser() { return loginUser; }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        if (!msgListeners.contains(listener)) msgListeners.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) { msgListeners.remove(listener); }

    /**
     * The listener is only stored, so onMemberEnter is never called here, though the real SDK
     * calls it when members join a group the user is in.
     */
    public void setGroupListener(V2TIMGroupListener listener) { groupListener = listener; }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        handler.post(() -> {
            if (loginStatus != V2TIM_STATUS_LOGINED) {
                callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in");
            } else if (TextUtils.isEmpty(groupID)) {
                callback.onError(ERR_INVALID_PARAMETERS, "groupID is empty");
            } else {
                // Any non-empty group ID is joined without checking that the group exists, a check
                // the real service makes.
                joinedGroups.add(groupID);
                callback.onSuccess();
            }
        });
    }

    public void quitGroup(String groupID, V2TIMCallback callback) {
        handler.post(() -> {
            if (joinedGroups.remove(groupID)) {
                callback.onSuccess();
            } else {
                callback.onError(ERR_NOT_GROUP_MEMBER, "not a member of " + groupID);
            }
        });
    }

    /** Only the sender is a member of the group in this process, so no listener here receives it. */
    public String sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage message = newMessage(loginUser, null, groupID, text, null);
        handler.post(() -> {
            if (loginStatus != V2TIM_STATUS_LOGINED || !joinedGroups.contains(groupID)) {
                callback.onError(ERR_NOT_GROUP_MEMBER, "not a member of " + groupID);
            } else {
                callback.onSuccess(message);
            }
        });
        return message.msgID;
    }

    public String sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        V2TIMMessage message = newMessage(loginUser, userID, null, text, null);
        handler.post(() -> {
            if (loginStatus != V2TIM_STATUS_LOGINED) {
                callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (!userID.equals(loginUser)) V2TIMConversationManager.INSTANCE.add(loginUser, userID, message, false);
            deliverC2C(userID, message);
            callback.onSuccess(message);
        });
        return message.msgID;
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        handler.post(() -> {
            List<V2TIMUserFullInfo> result = new ArrayList<>();
            for (String id : userIDList) {
                V2TIMUserFullInfo info = profiles.get(id);
                result.add(info != null ? info : new V2TIMUserFullInfo(id, null, null, 0));
            }
            callback.onSuccess(result);
        });
    }

    /** For the local server: a text (customData null) or custom message from sender to a group. */
    public void postGroupMessage(String groupID, V2TIMUserFullInfo sender, String text, byte[] customData) {
        handler.post(() -> {
            profiles.put(sender.userID, sender);
            if (!joinedGroups.contains(groupID) || sender.userID.equals(loginUser)) return;
            V2TIMMessage message = newMessage(sender.userID, null, groupID, text, customData);
            V2TIMGroupMemberInfo member = new V2TIMGroupMemberInfo(sender.userID, sender.nickName, sender.faceUrl);
            for (V2TIMSimpleMsgListener listener : msgListeners) {
                if (customData != null) {
                    listener.onRecvGroupCustomMessage(message.msgID, groupID, member, customData);
                } else {
                    listener.onRecvGroupTextMessage(message.msgID, groupID, member, text);
                }
            }
        });
    }

    /** For the local server: a text (customData null) or custom message from sender to a user. */
    public void postC2CMessage(String userID, V2TIMUserFullInfo sender, String text, byte[] customData) {
        handler.post(() -> {
            profiles.put(sender.userID, sender);
            deliverC2C(userID, newMessage(sender.userID, userID, null, text, customData));
        });
    }

    private V2TIMMessage newMessage(String sender, String userID, String groupID, String text, byte[] customData) {
        V2TIMUserFullInfo profile = sender == null ? null : profiles.get(sender);
        String nickName = profile == null ? null : profile.nickName;
        return new V2TIMMessage("msg-" + (++msgSeq), sender, nickName, userID, groupID, text, customData);
    }

    /** Files the message in the receiver's conversation; their listeners hear it if they are signed in here. */
    private void deliverC2C(String receiver, V2TIMMessage message) {
        if (V2TIMFriendshipManager.INSTANCE.blocked(receiver, message.sender)) return;
        boolean online = receiver.equals(loginUser);
        V2TIMConversationManager.INSTANCE.add(receiver, message.sender, message, true);
        if (!online) return;
        V2TIMUserFullInfo profile = profiles.get(message.sender);
        V2TIMUserInfo sender = new V2TIMUserInfo(message.sender, profile == null ? null : profile.nickName, profile == null ? null : profile.faceUrl);
        for (V2TIMSimpleMsgListener listener : msgListeners) {
            if (message.customData != null) {
                listener.onRecvC2CCustomMessage(message.msgID, sender, message.customData);
            } else {
                listener.onRecvC2CTextMessage(message.msgID, sender, message.text);
            }
        }
    }
}
