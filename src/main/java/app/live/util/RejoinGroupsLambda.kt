/*
 * Quits every group recorded in ChatImManager.joinedMap and lets RejoinGroupCallback join each one
 * again with its old listeners.
 */
package app.live.util

import com.tencent.imsdk.v2.V2TIMManager

val rejoinGroups: () -> Unit = {
    if (ChatImManager.joinedMap.isNotEmpty()) {
        // The keys are copied first so entries can be removed from joinedMap while looping.
        val keys = mutableListOf<String>()
        keys.addAll(ChatImManager.joinedMap.keys)
        for (key in keys) {
            try {
                ChatImManager.joinedMap.remove(key).also {
                    val imManager = V2TIMManager.getInstance()
                    imManager.quitGroup(key, RejoinGroupCallback(key, it))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
