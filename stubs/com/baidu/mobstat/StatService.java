// Stand-in for Baidu Mobile Statistics (mtj-sdk) StatService: an analytics service that can't be
// reached here; each call is written to the log instead of being sent.
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class StatService {
    private static final String TAG = "StatService";

    private static void log(String what) {
        Log.d(TAG, what);
    }

    public static void init(Context context, String appKey, String channel) { log("init " + appKey + " " + channel); }

    public static void setOn(Context context, int flags) { log("setOn " + flags); }

    public static void start(Context context) { log("start"); }

    public static void setAuthorizedState(Context context, boolean authorized) { log("authorized " + authorized); }

    public static void setUserId(Context context, String userId) { log("userId " + userId); }

    public static void onResume(Activity activity) { log("resume " + activity); }

    public static void onPause(Activity activity) { log("pause " + activity); }

    public static void onPageStart(Context context, String page) { log("pageStart " + page); }

    public static void onPageEnd(Context context, String page) { log("pageEnd " + page); }

    public static void onEvent(Context context, String eventId, String label) { log("event " + eventId + " " + label); }

    public static void onEvent(Context context, String eventId, String label, int acc, Map<String, String> attributes) {
        log("event " + eventId + " " + label + " x" + acc + " " + attributes);
    }
}
