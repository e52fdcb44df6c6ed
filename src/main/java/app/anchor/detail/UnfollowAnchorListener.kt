/*
 * Confirm action for unfollowing an anchor. It first marks the anchor as not followed, resets the
 * button label and refreshes the row. It then calls LiveApi.addAttention with an
 * UnfollowResultCallback, which puts the followed state back if the call reports an error.
 */
package app.anchor.detail

import android.widget.TextView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.PopularAnchorsActivity
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.AnchorInfoBean
import com.evrobex.mitebex.model.BaseResult
import app.live.adapter.AnchorInfoAdapter
import app.live.util.LiveApi

class UnfollowAnchorListener(private val anchor: AnchorInfoBean, private val followText: TextView?, private val activity: PopularAnchorsActivity, private val adapter: AnchorInfoAdapter?, private val position: Int?) : ConfirmDialog.ConfirmListener {
    override fun onConfirm() {
        anchor.followed = false
        followText?.text = activity.getString(R.string.label_popular_anchor_follow)
        // position must be non-null whenever an adapter is passed.
        adapter?.notifyItemChanged(position!!)

        LiveApi
            .addAttention(
                activity, anchor.userId.toLong(),
                UnfollowResultCallback(anchor, followText, activity, adapter, position, BaseResult::class.java)
            )
    }

}
