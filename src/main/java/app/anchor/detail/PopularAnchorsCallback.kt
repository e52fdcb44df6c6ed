/*
 * Converts an anchor response into AnchorInfoBean items with okamiToInfo, keeping their order, and
 * binds them to PopularAnchorsActivity. onResult passes any non-null result to onSuccess, and
 * onFinish hides loading.
 */
package app.anchor.detail

import app.live.util.ResultCallback
import com.evrobex.mitebex.activity.PopularAnchorsActivity
import com.evrobex.mitebex.model.AnchorInfoBean
import com.evrobex.mitebex.model.OkamiAnchorResult

class PopularAnchorsCallback(private val activity: PopularAnchorsActivity, clazz: Class<OkamiAnchorResult>) : ResultCallback<OkamiAnchorResult>(clazz) {

    override fun onResult(result: OkamiAnchorResult?) {
        if (result != null) {
            onSuccess(result)
        }
    }

    override fun onSuccess(result: OkamiAnchorResult) {
        // Unlike the rank callback, null or empty data returns before binding, so the list already
        // shown stays in place.
        if (result.data == null || result.data!!.isEmpty()) {
            return
        }
        val popularAnchors = ArrayList<AnchorInfoBean>()
        for (i in result.data!!.indices) {
            val bean = result.data!![i]
            val anchorInfoBean = AnchorInfoBean.okamiToInfo(bean)
            popularAnchors.add(anchorInfoBean)
        }
        PopularAnchorsActivity.bindAnchorList(activity, popularAnchors)
    }

    override fun onFinish() {
        activity.hideLoading()
    }
}
