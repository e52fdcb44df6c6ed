/*
 * Handles the result of a follow request sent from the anchor dynamic screen. On success it marks
 * the screen as followed, shows a toast and posts a LIVE_DETAIL_FOLLOW_ANCHOR event on EventBus.
 * It then asks for the follow status again only when the detail or its content is missing or
 * empty. On error it shows the message through a throttle that shares its last time and text with
 * ToastUtils.
 */
package app.anchor.detail

import android.text.TextUtils
import app.live.util.ResultCallback
import app.common.text.util.StringUtils
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.EventMsg
import org.greenrobot.eventbus.EventBus

class AnchorFollowCallback(private val presenter: AnchorDynamicActivity, clazz: Class<BaseResult>) : ResultCallback<BaseResult>(clazz) {

    /**
     * Runs the base error handling first, then shows the message only when the throttle allows it.
     * For example, if the last toast was at time 0, the same text at 1000 is dropped, a different
     * text at 1000 is shown, and any text at 3500 is shown.
     */
    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        if (!TextUtils.isEmpty(msg)) {
            val time = StringUtils.logAndGetTime("show msg:", msg, "msg", "ToastUtils")
            if (time - ToastUtils.lastToastTime >= 500) {
                if (time - ToastUtils.lastToastTime >= 3000 || msg != ToastUtils.lastToastText) {
                    StringUtils.showToast(msg, 1)
                    // Both shared fields are updated together, so the next error is compared
                    // against this toast.
                    ToastUtils.lastToastTime = time
                    ToastUtils.lastToastText = msg!!
                }
            }
        }
    }

    override fun onSuccess(response: BaseResult) {
        presenter.setFollowState(true)
        ToastUtils.showToast(R.string.public_follow_success)
        EventBus.getDefault().post(EventMsg("LIVE_DETAIL_FOLLOW_ANCHOR", true))
        // The follow status is requested again only when the detail has no content
        val detailBean = presenter.detailBean
        if (detailBean?.content != null) {
            val recommend = presenter.detailBean?.content
            if (recommend == null || recommend.isNotEmpty()) {
                return
            }
        }
        presenter.requestFollowStatus(false)
    }
}
