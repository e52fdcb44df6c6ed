/*
 * Handles a successful unfollow reply from AnchorOfAttentionActivity by removing the row at the
 * stored position from that activity's adapter.
 */
package com.evrobex.mitebex.activity

import app.live.util.ResultCallback
import com.evrobex.mitebex.model.BaseResult

class CancelAttentionCallback(
        val activity: AnchorOfAttentionActivity,
        val position: Int,
        resultType: Class<BaseResult>
) : ResultCallback<BaseResult>(resultType) {

    override fun handleData(response: BaseResult) {
        activity.mAdapter.removeAt(position)
        activity.mAdapter.notifyItemChanged(position)
    }
}
