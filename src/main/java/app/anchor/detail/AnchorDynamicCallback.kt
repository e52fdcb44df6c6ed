/*
 * Fills the anchor dynamic list of AnchorDynamicDetailActivity from a successful response and
 * shows the list only when it has items; onFinish then ends the pull-to-refresh on refreshLayout.
 */
package app.anchor.detail

import android.view.View
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.AnchorDynamicDetailActivity
import com.evrobex.mitebex.model.AnchorDynamicMsgBeanResult
import app.live.util.ResultCallback

class AnchorDynamicCallback(
    private val activity: AnchorDynamicDetailActivity,
    clazz: Class<AnchorDynamicMsgBeanResult>
) : ResultCallback<AnchorDynamicMsgBeanResult>(clazz) {

    override fun onSuccess(response: AnchorDynamicMsgBeanResult) {
        activity.anchorAdapter.setList(response.data?.rows)
        // Visibility is read from data after setList has run, so an empty list hides it.
        activity.rvAnchor.visibility = if (activity.anchorAdapter.data.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Looks up refreshLayout on each call instead of holding a reference, then ends its refresh.
     */
    override fun onFinish() {
        activity.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
    }
}
