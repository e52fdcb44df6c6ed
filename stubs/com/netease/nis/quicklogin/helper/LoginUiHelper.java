// Stand-in for NetEase Yidun one-click login (quicklogin): the listener of a custom view on the
// SDK's login page.
package com.netease.nis.quicklogin.helper;

import android.content.Context;
import android.view.View;

public class LoginUiHelper {
    public interface CustomViewListener {
        void onClick(Context context, View view);
    }
}
