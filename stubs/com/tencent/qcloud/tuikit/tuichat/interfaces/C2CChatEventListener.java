// Stand-in for Tencent TUIKit TUIChat: the app's listener of C2C chat events.
package com.tencent.qcloud.tuikit.tuichat.interfaces;

import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageReceiptInfo;

import java.util.List;

public abstract class C2CChatEventListener {
    public abstract void onRecvNewMessage(MessageInfo messageInfo);

    public abstract void exitC2CChat(String userID);

    public abstract void onFriendNameChanged(String userID, String remark);

    public abstract void onReadReport(List<MessageReceiptInfo> receiptList);

    public abstract void handleRevoke(String msgID);
}
