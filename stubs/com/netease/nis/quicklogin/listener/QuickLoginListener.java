// Stand-in for NetEase Yidun one-click login (quicklogin): the base of its listeners.
package com.netease.nis.quicklogin.listener;

import org.json.JSONObject;

public abstract class QuickLoginListener {
    public void onGetMobileNumberSuccess(String token, String mobileNumber) {}

    public void onGetMobileNumberError(String token, String msg) {}

    public void onGetTokenSuccess(String token, String accessCode) {}

    public void onGetTokenError(String token, String msg) {}

    public void onCancelGetToken() {}

    public boolean onExtendMsg(JSONObject extendMsg) { return false; }
}
