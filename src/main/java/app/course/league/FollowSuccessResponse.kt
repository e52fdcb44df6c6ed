/*
 * Handles a successful follow by toasting, broadcasting a LIVE_DETAIL_FOLLOW_ANCHOR event and
 * notifying the helper's callback with null; errors get a throttled long toast.
 */
package app.course.league

import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.EventMsg
import org.greenrobot.eventbus.EventBus

class FollowSuccessResponse(private val owner: AnchorFollowHelper, clazz: Class<BaseResult>?) : ResultCallback<BaseResult>(clazz!!) {
    public override fun handleData(result: BaseResult) {
        ToastUtils.showToast(R.string.anchor_follow_success)
        EventBus.getDefault().post(EventMsg("LIVE_DETAIL_FOLLOW_ANCHOR", true))
        owner.callback?.onAnchorDetail(null)
    }

    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        if (!TextUtils.isEmpty(msg)) {
            Log.d("ToastUtils", "show msg:$msg")
            val now = System.currentTimeMillis()
            val lastTime = ToastUtils.lastToastTime
            // skip any toast within 0.5s, and the same message within 3s
            if (now - lastTime >= 500L && (now - lastTime >= 3000L || msg != ToastUtils.lastToastText)) {
                Toast.makeText(owner.context, msg, Toast.LENGTH_LONG).show()
                ToastUtils.lastToastTime = now
                // msg is non-empty here, so the !! cannot fail.
                ToastUtils.lastToastText = msg!!
            }
        }
    }
}
