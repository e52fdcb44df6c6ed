/*
 * Handles the result of a follow-anchor request made for LiveChatFragment. On success it shows a
 * toast, marks the host's relationship as followed, posts a LIVE_DETAIL_FOLLOW_ANCHOR event and,
 * if an anchor id is known, asks the host to check buy recommendations. On error it throttles the
 * message using the last toast time and text shared in ToastUtils.
 */
package app.home.fragment

import android.text.TextUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.EventMsg
import app.common.text.util.StringUtils
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import org.greenrobot.eventbus.EventBus

class FollowAnchorCallback(private val host: LiveChatFragment, private val anchorId: String?, javaClass: Class<BaseResult>) : ResultCallback<BaseResult>(javaClass) {
    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        if (!TextUtils.isEmpty(msg)) {
            val now = StringUtils.logAndGetTime("show msg:", msg, "msg", "ToastUtils")
            val lastToastTime = ToastUtils.lastToastTime
            // skip toasts shown too quickly, and repeats of the same text within 3 seconds
            if (now - lastToastTime >= 500 &&
                    (now - lastToastTime >= 3000 || msg != ToastUtils.lastToastText)) {
                StringUtils.showToast(msg, 1)
                // Updating both shared fields makes the next message throttle against this one.
                ToastUtils.lastToastTime = now
                ToastUtils.lastToastText = msg!!
            }
        }
    }

    override fun handleData(baseResult: BaseResult) {
        ToastUtils.showToast(R.string.t_live_follow_success)
        host.userRelationship?.followed = true
        EventBus.getDefault().post(EventMsg("LIVE_DETAIL_FOLLOW_ANCHOR", true))
        anchorId?.let { host.checkBuyRecommend(it, 0, null) }
    }
}
