/*
 * Reacts to a follow request made from LiveDetailActivity. On failure it sets the follow state
 * back to not following. On success it shows a toast, raises the shown fan count by one in the
 * activity and in anchorInfoFragment, and posts a follow event with true.
 */
package app.anchor.detail

import android.view.View
import android.widget.TextView
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.view.CustomTextView
import org.greenrobot.eventbus.EventBus

/**
 * LiveDetailActivity 中关注成功回调
 */
class FollowCallback(
    private val detailActivity: LiveDetailActivity,
    c: Class<BaseResult>
) : ResultCallback<BaseResult>(c) {
    override fun showErrorToast(status: Int?, msg: String?) {
        super.showErrorToast(status, msg)
        detailActivity.updateFollowStatus(false)
    }

    override fun onSuccess(result: BaseResult) {
        ToastUtils.showToast(R.string.jq_follow_success)
        val tv = detailActivity.findCachedView<View>(R.id.tvFans) as TextView
        // The count is read back from the label by removing the 粉丝 suffix; a label already
        // shortened, such as 10.0w, fails the pattern and is left as it is.
        var num = tv.text.toString().replace("粉丝", "")
        if (num.isNotEmpty() && num.matches(Regex("^(\\-|\\+)?\\d+(\\.\\d+)?$"))) {
            val count = num.toInt() + 1
            tv.text = formatFans(count.toLong()) + "粉丝"
            detailActivity.anchorInfoFragment?.let { frag ->
                (frag.findCachedView<View>(R.id.tvFanNum) as CustomTextView?)?.setText(
                    formatFans((num.toInt() + 1).toLong())
                )
            }
        }
        EventBus.getDefault().post(
            EventMsg(
                "LIVE_DETAIL_FOLLOW_ANCHOR", true
            )
        )
    }
}

/**
 * Negative counts show as 0, counts below 100000 in full, and larger ones in units of 10000 with
 * one decimal, so 123456 gives 12.3w.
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
