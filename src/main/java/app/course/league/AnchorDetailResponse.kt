/*
 * Handles the detail request that ends the pay flow, passing non-null data to the owning helper's
 * callback and dropping a null payload silently.
 */
package app.course.league

import app.live.util.ResultCallback
import com.evrobex.mitebex.model.AnchorDynamicDetailBeanResult

class AnchorDetailResponse(private val owner: AnchorFollowHelper, clazz: Class<AnchorDynamicDetailBeanResult>?) : ResultCallback<AnchorDynamicDetailBeanResult>(clazz!!) {
    override fun handleData(result: AnchorDynamicDetailBeanResult) {
        val detailBean = result.data
        if (detailBean != null) {
            owner.callback?.onAnchorDetail(detailBean)
        }
    }
}
