/*
 * Handles a successful unfollow request by posting an EventMsg with key LIVE_DETAIL_FOLLOW_ANCHOR
 * and value false on the default EventBus.
 */
package app.anchor.detail

import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.EventMsg

import app.live.util.ResultCallback

import org.greenrobot.eventbus.EventBus

class FollowAnchorCallback(clazz: Class<BaseResult>) : ResultCallback<BaseResult>(clazz) {
    override fun handleData(response: BaseResult) {
        EventBus.getDefault().post(EventMsg("LIVE_DETAIL_FOLLOW_ANCHOR", false))
    }

}
