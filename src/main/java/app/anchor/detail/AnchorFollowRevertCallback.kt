/*
 * Handles the result of a follow request made from the popular anchors list. On error it sets the
 * anchor's followed flag back to false, resets the row's label to the follow text and redraws that
 * adapter row. On success it only shows a toast.
 */
package app.anchor.detail

import android.widget.TextView
import app.live.adapter.AnchorInfoAdapter
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.PopularAnchorsActivity
import com.evrobex.mitebex.model.AnchorInfoBean
import com.evrobex.mitebex.model.BaseResult

class AnchorFollowRevertCallback(
        private val anchorInfo: AnchorInfoBean,
        private val followText: TextView?,
        private val activity: PopularAnchorsActivity,
        private val adapter: AnchorInfoAdapter?,
        private val position: Int?, clazz: Class<BaseResult>?
) : ResultCallback<BaseResult>(clazz) {

    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        anchorInfo.followed = false
        if (followText != null) {
            followText.text = activity.getString(R.string.public_follow)
        }
        // When an adapter is given, position must be non-null, because the !! throws otherwise.
        adapter?.notifyItemChanged(position!!)
    }

    override fun onSuccess(response: BaseResult) {
        ToastUtils.showToast(R.string.public_follow_success)
    }
}
