/*
 * Supplies four tab pages for a sub-league screen on top of HomeDataActivity and also implements
 * ListChoiceFragment.ChoiceListener. getPageFragments appends a TeamDataFragment followed by the
 * course, best player and team rank pages, and throws if the inherited teamBean is null.
 */
package com.evrobex.mitebex.activity.leaguetable

import app.course.league.BestPlayerFragment
import app.course.league.CourseLeagueFragment
import app.course.league.HomeDataActivity
import app.course.league.TeamRankFragment
import app.home.fragment.TeamDataFragment
import app.ui.dialog.ListChoiceFragment
import base.BaseFragment
import com.evrobex.mitebex.model.HomeDataSubBean

class LeagueSubTableActivity : HomeDataActivity(), ListChoiceFragment.ChoiceListener {
    private var subBean : HomeDataSubBean? = null

    override fun initView() {
        super.initView()
        subBean = intent.getParcelableExtra("HOME_DATA_FIFA_UEFA_DATA_INFO")
    }

    override fun getPageFragments(): List<BaseFragment> {
        fragments.add(TeamDataFragment.newInstance(teamBean!!, true, -1))
        fragments.add(CourseLeagueFragment.newInstance(teamBean!!, false))
        fragments.add(BestPlayerFragment.newInstance(teamBean!!))
        fragments.add(TeamRankFragment.newInstance(false, teamBean!!))
        return fragments
    }
}
