/*
 * Stores the live information bean for LiveDetailActivity and, when the request finishes, sets
 * dataTabsReady and calls setupDataTabs.
 */
package app.anchor.detail

import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.model.InformationBeanResult
import app.live.util.ResultCallback

class LiveInfoCallback(
    private val activity: LiveDetailActivity,
    private val roomId: Int,
    private val matchTime: Long?,
    private val ballInfo: BallInfoBean?,
    clazz: Class<InformationBeanResult>
) : ResultCallback<InformationBeanResult>(clazz) {

    override fun onSuccess(response: InformationBeanResult) {
        activity.informationBean = response.data
    }

    override fun onFinish() {
        activity.dataTabsReady = true
        // Nothing is set up when ballInfo is null, and a null matchTime is passed as 0;
        // informationBean is read back from the activity.
        ballInfo?.let { activity.setupDataTabs(roomId, matchTime ?: 0L, it, activity.informationBean) }
    }
}
