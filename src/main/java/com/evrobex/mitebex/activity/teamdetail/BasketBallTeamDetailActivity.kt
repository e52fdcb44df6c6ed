/*
 * Builds the basketball team detail screen on top of BaseTeamDetailActivity. addExtraTabs requests
 * team info with type 2 and the inherited teamId. On a non-null reply it fills the header logo and
 * names, then appends five fragments to the inherited fragments list: team info, league table,
 * schedule, lineup and video. Only after that does it call setupViewPager. View lookups are cached
 * in viewCache in the same way as in the player screen.
 */
package com.evrobex.mitebex.activity.teamdetail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.live.handlers.teamdetail.LineupFragment
import app.live.handlers.teamdetail.TeamInfoFragment
import app.live.handlers.teamdetail.TeamScheduleFragment
import app.live.handlers.teamdetail.TeamVideoFragment
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.home.fragment.LeagueTableFragment
import app.teamdetail.page.BaseTeamDetailActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BKTeamDetailBeanResult
import com.evrobex.mitebex.model.HomeDataBeanItem

class BasketBallTeamDetailActivity : BaseTeamDetailActivity() {
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Lookup hits are kept per id. The unchecked cast to T means a wrong type argument only fails
     * where the result is used.
     */
    override fun <T : View?> findCachedView(id: Int): T? {
        var v = viewCache[id]
        if (v == null) {
            v = findViewById<View>(id)
            if (v != null) {
                viewCache[id] = v
            }
        }
        return v as T?
    }

    override fun isLightTheme(): Boolean {
        return true
    }

    override fun addExtraTabs() {
        val map = mutableMapOf<String, Any>()
        map["teamId"] = teamId
        LiveApi.getSportsTeamInfo(
            getContext(),
            2,
            map,
            object : ResultCallback<BKTeamDetailBeanResult>(BKTeamDetailBeanResult::class.java) {
                // There is no onError override here. When data is null, no fragments are added and
                // setupViewPager is not called.
                override fun handleData(response: BKTeamDetailBeanResult) {
                    val data = response.data
                    if (data != null) {
                        // The !! throws if the layout lacks the view, while a null teamInfo just
                        // passes null values on.
                        findCachedView<SimpleDraweeView>(R.id.sdvLogo)!!.setImageURI(data.teamInfo?.teamLogo)
                        findCachedView<TextView>(R.id.tvZh)!!.text = data.teamInfo?.nameChs
                        findCachedView<TextView>(R.id.tvEn)!!.text = data.teamInfo?.nameEn
                        // 联赛排名
                        val homeDataBeanItem = HomeDataBeanItem(
                            2, data.leagueInfo?.leagueId.toString(),
                            data.leagueInfo?.leagueType ?: 0,
                            0, "", data.teamInfo?.nameChs.toString(), data.leagueInfo?.rule, data.leagueInfo?.year
                        )
                        val fragmentList = fragments

                        val leagueFragment = TeamInfoFragment()
                        // The Bundle is created first, so the safe-call puts that follow actually
                        // store their values.
                        leagueFragment.arguments = Bundle()
                        leagueFragment.arguments?.putParcelable("TEAM_DETAIL_INFO", data.teamInfo)
                        leagueFragment.arguments?.putStringArrayList("TEAM_DETAIL_HONOR", data.teamHonor)
                        fragmentList.add(leagueFragment)
                        fragmentList.add(
                            LeagueTableFragment.newInstance(homeDataBeanItem, true, data.teamInfo?.teamId ?: -1)
                        )
                        // Schedule, lineup and video all receive the activity's teamId together
                        // with 2.
                        fragmentList.add(TeamScheduleFragment.newInstance(teamId, 2))

                        fragmentList.add(LineupFragment.newInstance(teamId, 2))
                        fragmentList.add(TeamVideoFragment.newInstance(teamId, 2))
                        setupViewPager()
                    }
                }
            })
    }
}
