package app.anchor.detail

import app.live.adapter.AnchorHitRateAdapter
import app.live.util.ResultCallback
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.model.ExposureListBeanResult

/** Fills the room's list of tips that can be posted as an order. */
class ExposureListCallback(
    private val adapter: AnchorHitRateAdapter,
    private val activity: LiveDetailActivity,
    resultClass: Class<ExposureListBeanResult>
) : ResultCallback<ExposureListBeanResult>(resultClass) {
    override fun handleData(response: ExposureListBeanResult) {
        if (!activity.isFinishing) {
            adapter.setList(response.data)
        }
    }
}
