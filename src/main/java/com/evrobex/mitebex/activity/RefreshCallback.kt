/*
 * Callback that makes the given MuckrakingActivity call loadData2 whenever a BaseResult response
 * reaches handleData.
 */
package com.evrobex.mitebex.activity

import app.live.util.ResultCallback
import com.evrobex.mitebex.model.BaseResult

internal class RefreshCallback(val activity: MuckrakingActivity, c: Class<BaseResult>) : ResultCallback<BaseResult>(c) {
    override fun handleData(response: BaseResult) {
        activity.loadData2()
    }
}
