// Stand-in for Umeng analytics MobclickAgent: events are logged instead of being sent.
package com.umeng.analytics;

import android.util.Log;

public class MobclickAgent {
    public static void onProfileSignIn(String userId) { Log.d("MobclickAgent", "signIn " + userId); }

    public static void onPageStart(String page) { Log.d("MobclickAgent", "pageStart " + page); }

    public static void onPageEnd(String page) { Log.d("MobclickAgent", "pageEnd " + page); }
}
