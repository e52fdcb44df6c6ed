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
        activity.anchorAdapter.F(response.data?.rows)
        // Visibility is read from b_3 after F has run, so an empty b_3 hides the list.
        activity.anchorRecycler?.visibility = if (activity.anchorAdapter.b_3.isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * The cast is non-null, so the refresh layout must exist when this runs.
     */
    override fun onFinish() {
        (activity.findCachedViewById(R.id.refreshLayout) as SmartRefreshLayout).q()
    }
}
