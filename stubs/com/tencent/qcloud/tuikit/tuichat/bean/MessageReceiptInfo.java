// Stand-in for Tencent TUIKit TUIChat: a read receipt (the stand-in sends none).
package com.tencent.qcloud.tuikit.tuichat.bean;

public class MessageReceiptInfo {
    public String userID;
}
