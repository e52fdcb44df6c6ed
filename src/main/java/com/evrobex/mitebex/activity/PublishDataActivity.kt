package com.evrobex.mitebex.activity

import android.content.Context
import app.anchor.detail.BaseActivity
import app.anchor.detail.RealNameCheckCallback
import app.live.util.LiveApi
import app.live.util.OnePassLoginHelper
import app.live.util.UserSession
import com.evrobex.mitebex.R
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

        /** The option titles of a tip: win, draw, loss for football's first play; home and away for a handicap; else over and under. */
        fun getOptionLabelIds(matchType: Int, playType: Int): List<Int> = when {
            matchType == 1 && playType == 1 -> listOf(R.string.option_home_win, R.string.option_draw, R.string.option_away_win)
            (matchType == 1 && playType == 2) || (matchType != 1 && playType == 1) -> listOf(R.string.bk_share_home_team, R.string.bk_share_away_team)
            else -> listOf(R.string.option_over, R.string.option_under)
        }
    }
}
