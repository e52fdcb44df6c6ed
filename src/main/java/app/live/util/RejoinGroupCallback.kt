/*
 * Handles the result of quitting an IM group as the first half of a rejoin: on success it joins
 * the same group again with the listeners it held before.
 */
package app.live.util

import android.util.Log
import com.tencent.imsdk.v2.V2TIMCallback

internal class RejoinGroupCallback(
    private val groupId: String,
    private val rejoinList: List<ChatImManager.ImMessageListener>?,
) :
    V2TIMCallback {
    override fun onSuccess() {
        ChatImManager.getLogTag()
        Log.i("LiveChatTagIm", "quitGroup(rejoin) onSuccess groupId:$groupId")
        ChatImManager.joinGroup(groupId, rejoinList)
    }

    override fun onError(code: Int, desc: String?) {
        ChatImManager.getLogTag()
        Log.e(
            "LiveChatTagIm",
            "quitGroup(rejoin) onError groupId:$groupId $code $desc"
        )
        // Only this error code still leads to a rejoin. On any other code the group is not joined
        // again here.
        if (code == 10009) {
            ChatImManager.joinGroup(groupId, rejoinList)
        }
    }

}
