// Stand-in for Umeng common SDK UMConfigure: analytics can't be reached here; init is logged.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.d("UMConfigure", "init " + appKey + " " + channel + " " + deviceType);
    }
}
