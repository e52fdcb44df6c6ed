// Stand-in for NetEase Yidun one-click login (quicklogin): the SDK's login page. The stand-in
// never opens it, since no carrier network gives a number or a token here.
package com.netease.nis.quicklogin.ui;

import android.app.Activity;

public class YDQuickLoginActivity extends Activity {
}
