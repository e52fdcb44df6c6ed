/*
 * Turns a text answer into a jump from the task center to a live room, and takes the loading
 * indicator down when the request ends.
 */
package app.anchor.detail

import android.content.Intent
import app.live.util.ResultCallback
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.activity.TaskCenterActivity
import com.evrobex.mitebex.model.StringDataResult

/**
 * 观看直播任务：进入当前最热的直播间（data 为房间 id）
 */
class TaskCenterRouteCallback(
    private val activity: TaskCenterActivity,
    clazz: Class<StringDataResult>
) : ResultCallback<StringDataResult>(clazz) {

    override fun handleData(result: StringDataResult) {
        // Data that is null or not a whole number, such as "abc", is dropped and no screen opens.
        // "1024" opens room 1024 under "room_id_key".
        result.data?.toLongOrNull()?.let {
            activity.startActivity(Intent(activity, LiveDetailActivity::class.java).putExtra("room_id_key", it))
        }
    }

    override fun onFinish() {
        activity.hideLoading()
    }
}
