// Stand-in for NetEase Yidun one-click login (quicklogin): the listener of a number prefetch.
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginPreMobileListener extends QuickLoginListener {
    @Override
    public abstract void onGetMobileNumberSuccess(String token, String mobileNumber);

    @Override
    public abstract void onGetMobileNumberError(String token, String msg);
}
