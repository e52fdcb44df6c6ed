/*
 * Receives the result of an IM group member info lookup and reports the member's level to a
 * callback on the main thread through ChatImManager.mainHandler. A found member gives a level of
 * at least 1, while an empty list or an error gives 0, so callers can tell a missing result from a
 * real level.
 */
package app.live.util

import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import android.util.Log

internal class GroupMemberInfoCallback(
    private val groupId: String,
    private val userId: String,
    private val callback: (level: Int) -> Unit,
) : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
    override fun onSuccess(p: List<V2TIMUserFullInfo>?) {
        val infoList = p
        Log.i("LiveChatTagIm", "getGroupMembersInfo onSuccess. groupID:$groupId ")
        try {
            // An empty or null list reports 0, like the error path.
            if (!infoList.isNullOrEmpty()) {
                var level = infoList.get(0).level
                // A level of 0 or below is raised to 1, so -3 reports 1 and 0 stays reserved for
                // the not-found case.
                if (level <= 0) {
                    level = 1
                }
                ChatImManager.mainHandler.post { postLevelCallback(callback, level) }
            } else {
                ChatImManager.mainHandler.post { postZeroCallback(callback) }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onError(code: Int, desc: String?) {
        Log.e(
            "LiveChatTagIm",
            "getGroupMembersInfo error. groupID:$groupId uid:$userId code:$code desc:$desc"
        )
        ChatImManager.mainHandler.post { postZeroCallback(callback) }
    }

    companion object {
        fun postLevelCallback(callback: (level: Int) -> Unit, level: Int) =
            callback.invoke(level)

        fun postZeroCallback(callback: (level: Int) -> Unit) = callback.invoke(0)
    }

}
