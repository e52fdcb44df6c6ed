/*
 * Builds the tab pages of a football team's detail screen from one team-info request. addExtraTabs
 * sends the request with the base class's teamId. On a non-null payload it fills the header logo
 * and names. It then appends fragments to the base class's list in a fixed order: team info, a
 * league page chosen by leagueType, schedule, lineup and video. Only after that does it call
 * setupViewPager. A null payload adds no tabs and never calls setupViewPager.
 */
package com.evrobex.mitebex.activity.teamdetail

import android.os.Bundle
import android.widget.TextView
import app.home.fragment.LeagueCupFragment
import app.home.fragment.LeagueFbFragment
import app.home.fragment.TeamDataFragment
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.teamdetail.page.BaseTeamDetailActivity
import app.live.handlers.teamdetail.LineupFragment
import app.live.handlers.teamdetail.TeamDetailFragment
import app.live.handlers.teamdetail.TeamScheduleFragment
import app.live.handlers.teamdetail.TeamVideoFragment
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.FbTeamDetailBeanResult
import com.evrobex.mitebex.model.HomeDataBeanItem

/**
 * 足球球队详情
 */
class FootBallTeamDetailActivity : BaseTeamDetailActivity() {

    /**
     * Runs asynchronously: fragments are added only inside the callback, so the pager is set up
     * after the response rather than when this method returns.
     */
    override fun addExtraTabs() {
        val params = LinkedHashMap<String, Any>()
        params["teamId"] = teamId
        LiveApi.instance.getSportsTeamInfo(getContext(), 1, params, object :
            ResultCallback<BaseResult>(FbTeamDetailBeanResult::class.java) {
            override fun handleData(result: BaseResult) {
                val fbTeamDetailBeanResult = result as FbTeamDetailBeanResult
                val data = fbTeamDetailBeanResult.data
                if (data != null) {
                    // These non-null assertions require the layout to contain sdvLogo, tvZh and
                    // tvEn, or the callback throws.
                    findViewById<SimpleDraweeView>(R.id.sdvLogo)!!.setImageURI(data.teamInfo?.teamLogo)
                    findViewById<TextView>(R.id.tvZh)!!.text = data.teamInfo?.nameChs
                    findViewById<TextView>(R.id.tvEn)!!.text = data.teamInfo?.nameEn

                    // This one item is shared by whichever league fragment is chosen below;
                    // leagueType falls back to 0 when leagueInfo is missing.
                    val homeDataBeanItem = HomeDataBeanItem(
                        2,
                        data.leagueInfo?.leagueId.toString(),
                        data.leagueInfo?.leagueType ?: 0,
                        0,
                        "",
                        data.teamInfo?.nameChs.toString(),
                        data.leagueInfo?.rule,
                        data.leagueInfo?.year
                    )
                    // Both values may be null; they are passed through the arguments as they are,
                    // and the receiving fragment must cope with either being absent.
                    val teamDetailInfo = data.teamInfo
                    val teamCharacter = data.teamCharacter

                    //球队信息
                    TeamDetailFragment().also { f ->
                        f.arguments = Bundle().also { args ->
                            args.putParcelable("TEAM_DETAIL_INFO", teamDetailInfo)
                            args.putParcelable("TEAM_DETAIL_STYLE", teamCharacter)
                        }
                        // Team info is always the first page, so its index is 0.
                        fragments.add(f)
                    }
                    //联赛信息
                    when (data.leagueInfo?.leagueType) {
                        0 -> {
                            fragments.add(
                                LeagueFbFragment.newInstance(
                                    homeDataBeanItem,
                                    true,
                                    data.teamInfo?.teamId ?: -1
                                )
                            )
                        }
                        1 -> {
                            fragments.add(
                                LeagueCupFragment.newInstance(
                                    homeDataBeanItem,
                                    true,
                                    data.teamInfo?.teamId ?: -1
                                )
                            )
                        }
                        else -> {
                            fragments.add(
                                TeamDataFragment.newInstance(
                                    homeDataBeanItem,
                                    true,
                                    data.teamInfo?.teamId ?: -1
                                )
                            )
                        }
                    }
                    //赛程
                    fragments.add(TeamScheduleFragment.newInstance(teamId, 1))
                    //名单
                    fragments.add(LineupFragment.newInstance(teamId, 1))
                    //视频
                    fragments.add(TeamVideoFragment.newInstance(teamId, 1))
                    // This must come after every fragments.add, since the pager is built from the
                    // list as it stands at this call.
                    setupViewPager()
                }
            }
        })
    }

    /**
     * Reports a non-light theme to the base class.
     */
    override fun isLightTheme(): Boolean {
        return false
    }
}
