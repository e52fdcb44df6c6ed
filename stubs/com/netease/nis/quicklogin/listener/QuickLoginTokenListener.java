// Stand-in for NetEase Yidun one-click login (quicklogin): the listener of a login token request.
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginTokenListener extends QuickLoginListener {
    @Override
    public abstract void onGetTokenSuccess(String token, String accessCode);

    @Override
    public abstract void onGetTokenError(String token, String msg);
}
