/*
 * Supplies four tab pages for a football league screen on top of HomeDataActivity: initView reads
 * a HomeDataFbLeagueBean from the intent, and getPageFragments appends the league table, course,
 * best player and team rank fragments to the inherited list, throwing if teamBean is null.
 */
package com.evrobex.mitebex.activity.leaguetable

import app.course.league.BestPlayerFragment
import app.course.league.CourseLeagueFragment
import app.course.league.HomeDataActivity
import app.course.league.TeamRankFragment
import app.home.fragment.LeagueFbFragment
import base.BaseFragment
import com.evrobex.mitebex.model.HomeDataFbLeagueBean

class LeagueFbTableActivity : HomeDataActivity() {
    private var fbLeagueBean : HomeDataFbLeagueBean? = null

    override fun initView() {
        super.initView()
        fbLeagueBean = intent.getParcelableExtra("HOME_DATA_FIFA_UEFA_DATA_INFO")
    }

    override fun getPageFragments(): List<BaseFragment> {
        fragments.add(LeagueFbFragment.newInstance(teamBean!!, true, -1))
        fragments.add(CourseLeagueFragment.newInstance(teamBean!!, false))
        fragments.add(BestPlayerFragment.newInstance(teamBean!!))
        fragments.add(TeamRankFragment.newInstance(false, teamBean!!))
        return fragments
    }
}
