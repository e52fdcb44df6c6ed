// Stand-in for Tencent TUIKit TUICore: the event bus between TUIKit's modules and the app, and
// the router that opens TUIKit's pages by name.
package com.tencent.qcloud.tuicore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIC2CChatActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUICore {
    private static final Map<String, List<ITUINotification>> EVENTS = new HashMap<>();
    private static final Map<String, Class<?>> PAGES = new HashMap<>();

    static {
        PAGES.put("TUIC2CChatActivity", TUIC2CChatActivity.class);
    }

    public static void registerEvent(String key, String subKey, ITUINotification notification) {
        String name = key + "/" + subKey;
        List<ITUINotification> list = EVENTS.get(name);
        if (list == null) EVENTS.put(name, list = new CopyOnWriteArrayList<>());
        if (!list.contains(notification)) list.add(notification);
    }

    public static void unRegisterEvent(ITUINotification notification) {
        for (List<ITUINotification> list : EVENTS.values()) list.remove(notification);
    }

    public static void notifyEvent(String key, String subKey, Map<String, Object> param) {
        List<ITUINotification> list = EVENTS.get(key + "/" + subKey);
        if (list == null) return;
        for (ITUINotification notification : list) notification.onNotifyEvent(key, subKey, param);
    }

    /**
     * Only names put in PAGES open in this stub, and any other name is just logged; TUIKit's own
     * router looks pages up among all of the app's activities by name.
     */
    public static void startActivity(String activityName, Bundle param) {
        Context context = TUILogin.getAppContext();
        Class<?> page = PAGES.get(activityName);
        if (context == null || page == null) {
            Log.e("TUICore", "can't start " + activityName);
            return;
        }
        Intent intent = new Intent(context, page);
        if (param != null) intent.putExtras(param);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
