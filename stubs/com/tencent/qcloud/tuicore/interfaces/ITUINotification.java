// Stand-in for Tencent TUIKit TUICore: the receiver of an event that TUICore.notifyEvent sends.
package com.tencent.qcloud.tuicore.interfaces;

import java.util.Map;

public interface ITUINotification {
    void onNotifyEvent(String key, String subKey, Map<String, Object> param);
}
