/*
 * Lets the task center react to a completed check-in request. The reward toast and the reload both
 * happen in handleData.
 */
package app.anchor.detail

import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.TaskCenterActivity
import com.evrobex.mitebex.model.CompletedResult

/**
 * 任务中心签到回调：提示获得的金币并刷新签到状态与任务进度
 */
class TaskCompletedCallback(
    private val activity: TaskCenterActivity,
    clazz: Class<CompletedResult>
) : ResultCallback<CompletedResult>(clazz) {

    override fun handleData(result: CompletedResult) {
        // With no amount the toast is skipped, but loadData2 still runs.
        result.data?.amount?.let {
            ToastUtils.showToast(activity.getString(R.string.task_center_reward, it.toInt()))
        }
        activity.loadData2()
    }
}
