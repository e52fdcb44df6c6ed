package app.anchor.detail

import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.EventMsg

import app.util.ResultCallback

import n.a.a.c

/**
 * Posts the follow state as false once the unfollow request succeeds.
 */
class FollowAnchorCallback(clazz: Class<BaseResult>) : ResultCallback<BaseResult>(clazz) {
    override fun handleData(response: BaseResult) {
        c.b().f(EventMsg("LIVE_DETAIL_FOLLOW_ANCHOR", false))
    }

}
