// Stand-in for NetEase Yidun one-click login (QuickLogin). One-click login asks the mobile
// carrier for the device's number and a token; no carrier network answers here, so the prefetch
// and the token request fail and the app falls back to its own login page.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

public class QuickLogin {
    private static QuickLogin instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized QuickLogin getInstance(Context context, String businessId) {
        if (instance == null) {
            instance = new QuickLogin();
        }
        return instance;
    }

    /** The page this configures is never shown (see above). */
    public void setUnifyUiConfig(UnifyUiConfig config) {
    }

    public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
        handler.post(() -> listener.onGetMobileNumberError("", "no carrier network"));
    }

    public void onePass(QuickLoginTokenListener listener) {
        handler.post(() -> listener.onGetTokenError("", "no carrier network"));
    }

    public void quitActivity() {
    }
}
