/*
 * Turns an unfollow confirmation in LiveDetailActivity into a request. The follow state is
 * switched off before the reply and put back to following if the request fails. On success, it
 * posts a follow event with false and lowers the shown fan count by one in the activity and in
 * anchorInfoFragment.
 */
package app.anchor.detail

import android.view.View
import android.widget.TextView
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.view.CustomTextView
import org.greenrobot.eventbus.EventBus

/**
 * LiveDetailActivity 中取消关注确认对话框监听
 * API 调用 + 粉丝数更新
 */
class UnfollowConfirmListener(
    private val detailActivity: LiveDetailActivity
) : ConfirmDialog.ConfirmListener {
    override fun onConfirm() {
        detailActivity.updateFollowStatus(false)
        // anchorUid must be set before confirming, or the !! throws.
        LiveApi.instance.addAttention(
            detailActivity,
            detailActivity.anchorUid!!,
            UnfollowCallback(detailActivity, BaseResult::class.java)
        )
    }

    private class UnfollowCallback(
        private val detailActivity: LiveDetailActivity,
        c: Class<BaseResult>
    ) : ResultCallback<BaseResult>(c) {
        override fun showErrorToast(status: Int?, msg: String?) {
            super.showErrorToast(status, msg)
            detailActivity.updateFollowStatus(true)
        }

        override fun onSuccess(result: BaseResult) {
            EventBus.getDefault().post(
                EventMsg(
                    "LIVE_DETAIL_FOLLOW_ANCHOR", false
                )
            )
            val tv = detailActivity.findCachedView<View>(R.id.tvFans) as TextView
            val num = tv.text.toString().replace("粉丝", "")
            if (num.isNotEmpty() && num.matches(Regex("^(\\-|\\+)?\\d+(\\.\\d+)?$"))) {
                // A count of 0 becomes -1, which formatFans shows as 0; labels such as 10.0w fail
                // the pattern and stay unchanged.
                val count = num.toInt() - 1
                tv.text = formatFans(count.toLong()) + "粉丝"
                detailActivity.anchorInfoFragment?.let { frag ->
                    (frag.findCachedView<View>(R.id.tvFanNum) as CustomTextView?)?.setText(
                        formatFans(count.toLong())
                    )
                }
            }
        }
    }
}

/**
 * Follows the same rules as the formatter beside FollowCallback: below 0 gives 0, under 100000
 * gives the full number, and anything larger gives units of 10000 with one decimal, such as 250000
 * as 25.0w.
 */
private fun formatFans(num: Long): String {
    return if (num < 0) {
        "0"
    } else if (num < 100000) {
        num.toString()
    } else {
        String.format("%.1fw", num / 10000f)
    }
}
