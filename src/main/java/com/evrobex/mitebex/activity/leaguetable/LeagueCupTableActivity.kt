/*
 * Supplies the four tab pages of a cup league screen to HomeDataActivity, which calls initView and
 * getPageFragments. Each call of getPageFragments appends the cup table, course, best player and
 * team rank fragments to the inherited fragments list, and throws if the inherited teamBean is
 * null.
 */
package com.evrobex.mitebex.activity.leaguetable

import app.course.league.BestPlayerFragment
import app.course.league.CourseLeagueFragment
import app.course.league.HomeDataActivity
import app.course.league.TeamRankFragment
import app.home.fragment.LeagueCupFragment
import base.BaseFragment
import com.evrobex.mitebex.model.HomeDataCupBean

class LeagueCupTableActivity : HomeDataActivity() {
    private var cupBean: HomeDataCupBean? = null

    override fun initView() {
        super.initView()
        cupBean = intent.getParcelableExtra("HOME_DATA_FIFA_UEFA_DATA_INFO")
    }

    override fun getPageFragments(): List<BaseFragment> {
        fragments.add(LeagueCupFragment.newInstance(teamBean!!, true, -1))
        fragments.add(CourseLeagueFragment.newInstance(teamBean!!, false))
        fragments.add(BestPlayerFragment.newInstance(teamBean!!))
        fragments.add(TeamRankFragment.newInstance(false, teamBean!!))
        return fragments
    }
}
