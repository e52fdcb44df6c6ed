// Stand-in for Tencent TPNS push XGPushConfig: no vendor push channel exists here, so there is
// no vendor error code and no launcher badge to reset.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static String getOtherPushErrCode(Context context) {
        return "";
    }

    public static void resetHuaweiBadgeNum(Context context) {
    }
}
