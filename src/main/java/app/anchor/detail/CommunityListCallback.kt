/*
 * Records whether the community list came back empty, then sets oddsReady and calls setupDataTabs
 * when the request finishes.
 */
package app.anchor.detail

import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.model.CommunityListResult
import app.live.util.ResultCallback

class CommunityListCallback(
    private val activity: LiveDetailActivity,
    private val roomId: Int,
    private val matchTime: Long?,
    private val ballInfo: BallInfoBean?,
    clazz: Class<CommunityListResult>
) : ResultCallback<CommunityListResult>(clazz) {

    override fun onSuccess(response: CommunityListResult) {
        // True when rows are null or empty, false only when at least one row is returned.
        activity.topicsTabEnabled = response.data?.rows?.isNullOrEmpty() ?: true
    }

    override fun onFinish() {
        activity.oddsReady = true
        ballInfo?.let { activity.setupDataTabs(roomId, matchTime ?: 0L, it, activity.informationBean) }
    }
}
