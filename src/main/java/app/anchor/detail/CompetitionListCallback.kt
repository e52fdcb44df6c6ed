package app.anchor.detail

import com.evrobex.mitebex.activity.CompetitionDetailsActivity
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.model.CommunityListResult
import app.live.util.ResultCallback

/** The match's community posts for the details screen: the hot topics tab is added when there are any. */
class CompetitionListCallback(
    private val activity: CompetitionDetailsActivity,
    private val ballInfo: BallInfoBean,
    clazz: Class<CommunityListResult>
) : ResultCallback<CommunityListResult>(clazz) {

    override fun onSuccess(response: CommunityListResult) {
        activity.isCommunityEmpty = response.data?.rows.isNullOrEmpty()
    }

    override fun onFinish() {
        activity.communityLoaded = true
        activity.updateFragmentInfo(ballInfo)
    }
}
