// Stand-in for Tencent TPNS push XGPushManager. No push service is reachable here: registering
// gives this install a device token made on the device, and the bound account and tags are kept
// in memory.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    private static String token;
    static String account;
    static final Set<String> tags = new LinkedHashSet<>();

    public static synchronized void registerPush(Context context, XGIOperateCallback callback) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(token, 0);
    }

    public static synchronized void bindAccount(Context context, String account) {
        XGPushManager.account = account;
        Log.d("XGPush", "bindAccount " + account);
    }

    public static synchronized void delAccount(Context context, String account) {
        if (account != null && account.equals(XGPushManager.account)) {
            XGPushManager.account = null;
        }
        Log.d("XGPush", "delAccount " + account);
    }

    public static synchronized void setTags(Context context, String operateName, Set<String> newTags) {
        tags.clear();
        tags.addAll(newTags);
        Log.d("XGPush", operateName + " " + newTags);
    }
}
