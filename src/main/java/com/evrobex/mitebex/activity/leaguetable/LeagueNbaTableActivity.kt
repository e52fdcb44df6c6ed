/*
 * Supplies four tab pages for a basketball league screen on top of HomeDataActivity. Unlike the
 * other table screens it passes true to CourseLeagueFragment and TeamRankFragment, and builds a
 * PlayerRankFragment directly, handing it the team bean in an arguments Bundle instead of a
 * newInstance factory.
 */
package com.evrobex.mitebex.activity.leaguetable

import android.os.Bundle

import app.course.league.CourseLeagueFragment
import app.course.league.HomeDataActivity
import app.course.league.PlayerRankFragment
import app.course.league.TeamRankFragment
import app.home.fragment.LeagueTableFragment
import base.BaseFragment
import com.evrobex.mitebex.model.HomeDataBkLeagueBean

class LeagueNbaTableActivity : HomeDataActivity() {
    private var bkLeagueBean : HomeDataBkLeagueBean? = null

    override fun initView() {
        super.initView()
        bkLeagueBean = intent.getParcelableExtra("HOME_DATA_FIFA_UEFA_DATA_INFO")
    }

    override fun getPageFragments(): List<BaseFragment> {
        fragments.add(LeagueTableFragment.newInstance(teamBean!!, true, -1))

        fragments.add(CourseLeagueFragment.newInstance(teamBean!!, true))
        val bundle = Bundle()
        // The key matches the extra name FiFaUeFaActivity reads the team bean from.
        bundle.putParcelable("HOME_DATA_TEAM_BEAN", teamBean!!)
        val bestPlayerFragment = PlayerRankFragment()
        bestPlayerFragment.arguments = bundle
        fragments.add(bestPlayerFragment)
        fragments.add(TeamRankFragment.newInstance(true, teamBean!!))
        return fragments
    }
}
