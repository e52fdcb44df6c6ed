package app.live.core.activity

import android.view.View
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.model.BaseResult

/** The order on a tip was posted to the room: the tip list closes. */
class AnchorHitRateCallback(private val activity: LiveDetailActivity, resultClass: Class<BaseResult>) :
    ResultCallback<BaseResult>(resultClass) {
    override fun handleData(response: BaseResult) {
        activity.findViewById<View>(R.id.clMain)?.let { activity.hideChatPanel(it) }
    }
}
