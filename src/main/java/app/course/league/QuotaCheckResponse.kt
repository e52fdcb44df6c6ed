/*
 * Checks the pay request for anchor detail: a non-null result triggers a second request for the
 * detail by id, handled by AnchorDetailResponse. Error code 10001 shows a dialog whose confirm
 * opens TaskCenterActivity; because super is not called, other error codes show nothing here.
 */
package app.course.league

import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.evrobex.mitebex.activity.TaskCenterActivity
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.AnchorDynamicDetailBeanResult
import org.jetbrains.anko.internals.AnkoInternals

class QuotaCheckResponse(private val owner: AnchorFollowHelper, clazz: Class<AnchorDynamicDetailBeanResult>?) : ResultCallback<AnchorDynamicDetailBeanResult>(clazz!!) {
    public override fun handleData(result: AnchorDynamicDetailBeanResult) {
        // Null data ends the flow without any callback.
        if (result.data != null) {
            // The id is sent as a String, unlike the Long userDiaryId of the first request.
            LiveApi.instance.getUserDiary(owner.context, 2, linkedMapOf<String, Any>("id" to owner.diaryId.toString()),
                AnchorDetailResponse(owner, AnchorDynamicDetailBeanResult::class.java)
            )
        }
    }

    override fun showErrorToast(code: Int?, msg: String?) {
        if (code == 10001) {
            val exchangeDialog = ConfirmDialog(owner.context)
            exchangeDialog.content = msg.toString() + ""
            exchangeDialog.contentTextSize = 14f
            exchangeDialog.setCancelText("")
            exchangeDialog.setOkText("")
            exchangeDialog.setListener(TaskCenterListener(owner))
            exchangeDialog.show()
        }
    }

    class TaskCenterListener(private val owner: AnchorFollowHelper) : ConfirmDialog.ConfirmListener {
        override fun onConfirm() {
            AnkoInternals.internalStartActivity(owner.context, TaskCenterActivity::class.java, arrayOf())
        }
    }
}
