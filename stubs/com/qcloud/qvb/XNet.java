// Stand-in for the Tencent X-P2P SDK (XNet). No P2P engine runs here: the proxy prefix is a
// plain http:// scheme, so a play URL goes straight to its origin with its path and parameters
// unchanged.
package com.qcloud.qvb;

import android.content.Context;
import android.util.Log;

public class XNet {
    public static void init(Context context, String appId, String appKey, String appSecret) {
        Log.d("XNet", "init " + appId);
    }

    public static void disableDebug() {
    }

    public static String proxyOf(String domain) {
        return "http://";
    }

    /** 1 would mean the engine restarted and its proxy addresses changed; this one never does. */
    public static int resume() {
        return 0;
    }
}
