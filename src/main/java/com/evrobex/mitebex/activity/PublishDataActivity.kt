package com.evrobex.mitebex.activity

import android.content.Context
import app.anchor.detail.BaseActivity
import app.anchor.detail.RealNameCheckCallback
import app.live.util.LiveApi
import app.live.util.OnePassLoginHelper
import app.live.util.UserSession
import com.evrobex.mitebex.model.BooleanDataResult

/** Publishing a tip on a match, opened from the match data tabs once the server grants the right. */
class PublishDataActivity : BaseActivity() {
    companion object {
        /**
         * Logged out, the login page opens; logged in, the server's publish right (permission
         * 1004) is asked and RealNameCheckCallback opens this screen or the real-name dialog.
         * done runs once the check is over.
         */
        fun checkLoginAndRun(context: Context, matchType: Int, gameId: Long, done: () -> Unit) {
            if (!UserSession.instance.hasUserInfo()) {
                OnePassLoginHelper.goToLoginPage(context)
                done()
                return
            }
            LiveApi.setAuthorization(context, 1004, RealNameCheckCallback(context, matchType, gameId, done, BooleanDataResult::class.java))
        }
    }
}
