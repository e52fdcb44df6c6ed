/*
 * Logs the result of sending a group text message through the Tencent IM SDK, including the error
 * code and description on failure.
 */
package app.live.util

import android.util.Log
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback

private const val TAG = "LiveChatTagIm"

class GroupMessageCallback : V2TIMValueCallback<V2TIMMessage> {
    override fun onSuccess(message: V2TIMMessage?) {
        Log.i(TAG, "sendGroupTextMessage onSuccess")
    }

    override fun onError(code: Int, desc: String?) {
        Log.e(TAG, "sendGroupTextMessage onError $code $desc")
    }
}
