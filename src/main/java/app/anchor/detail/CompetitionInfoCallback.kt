package app.anchor.detail

import com.evrobex.mitebex.activity.CompetitionDetailsActivity
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.model.InformationBeanResult
import app.live.util.ResultCallback

/** The match's information (gameQingbao) for the details screen; the tabs are set up once the community answer is in too. */
class CompetitionInfoCallback(
    private val activity: CompetitionDetailsActivity,
    private val ballInfo: BallInfoBean,
    clazz: Class<InformationBeanResult>
) : ResultCallback<InformationBeanResult>(clazz) {

    override fun onSuccess(response: InformationBeanResult) {
        activity.informationBean = response.data
    }

    override fun onFinish() {
        activity.informationLoaded = true
        activity.updateFragmentInfo(ballInfo)
    }
}
