/*
 * Passes a page of dynamic messages to AnchorDynamicActivity.updateAnchorList. Whether or not the
 * request succeeded, it then stops both the refresh and the load-more indicators of the refresh
 * layout.
 */
package app.anchor.detail

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AnchorDynamicMsgBeanResult
import app.live.util.ResultCallback

class DynamicMsgCallback(private val feedPage: AnchorDynamicActivity, clazz: Class<AnchorDynamicMsgBeanResult>) : ResultCallback<AnchorDynamicMsgBeanResult>(clazz) {
    override fun handleData(result: AnchorDynamicMsgBeanResult) {
        // A missing total becomes Int.MAX_VALUE rather than 0.
        val total = result.data?.total ?: Int.MAX_VALUE

        feedPage.updateAnchorList(result.data?.rows, total)
    }

    override fun onFinish() {
        feedPage.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
        feedPage.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore(true)
    }
}
