// Stand-in for Tencent TUIKit TUILogin: starts and signs in the (in-process) IM SDK, and wires
// TUIKit's modules to it: the total unread count goes out as the TUICore event
// eventTotalUnreadCount/unreadCountChanged, and new C2C messages reach TUIChatService's listener.
package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import java.util.HashMap;
import java.util.Map;

public class TUILogin {
    private static Context appContext;

    private static final V2TIMConversationListener UNREAD = new V2TIMConversationListener() {
        @Override
        public void onTotalUnreadMessageCountChanged(long totalUnreadCount) {
            Map<String, Object> param = new HashMap<>();
            param.put("totalUnreadCount", totalUnreadCount);
            TUICore.notifyEvent("eventTotalUnreadCount", "unreadCountChanged", param);
        }
    };

    private static final V2TIMSimpleMsgListener C2C = new V2TIMSimpleMsgListener() {
        @Override
        public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text) {
            TUIChatService.getInstance().onNewMessage(msgID, sender, text);
        }

        @Override
        public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
            TUIChatService.getInstance().onNewMessage(msgID, sender, null);
        }
    };

    static Context getAppContext() {
        return appContext;
    }

    public static boolean init(Context context, int sdkAppId, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        appContext = context.getApplicationContext();
        V2TIMManager.getConversationManager().removeConversationListener(UNREAD);
        V2TIMManager.getConversationManager().addConversationListener(UNREAD);
        V2TIMManager.getInstance().addSimpleMsgListener(C2C);
        return V2TIMManager.getInstance().initSDK(context, sdkAppId, config, listener);
    }

    public static void unInit() {
        V2TIMManager.getInstance().removeSimpleMsgListener(C2C);
        V2TIMManager.getConversationManager().removeConversationListener(UNREAD);
        V2TIMManager.getInstance().unInitSDK();
    }

    public static void login(String userId, String userSig, V2TIMCallback callback) {
        V2TIMManager.getInstance().login(userId, userSig, callback);
    }

    public static void logout(V2TIMCallback callback) {
        V2TIMManager.getInstance().logout(callback);
    }
}
