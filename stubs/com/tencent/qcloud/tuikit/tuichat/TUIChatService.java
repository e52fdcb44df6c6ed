// Stand-in for Tencent TUIKit TUIChatService: hands each new C2C message to the app's listener.
package com.tencent.qcloud.tuikit.tuichat;

import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.interfaces.C2CChatEventListener;

public class TUIChatService {
    private static final TUIChatService INSTANCE = new TUIChatService();
    private C2CChatEventListener chatEventListener;

    public static TUIChatService getInstance() {
        return INSTANCE;
    }

    public void setChatEventListener(C2CChatEventListener listener) {
        chatEventListener = listener;
    }

    public void onNewMessage(String msgID, V2TIMUserInfo sender, String text) {
        if (chatEventListener != null) {
            chatEventListener.onRecvNewMessage(new MessageInfo(msgID, sender.userID, null, text));
        }
    }
}
