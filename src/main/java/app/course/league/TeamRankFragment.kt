/*
 * Shows a league's team statistics as two linked lists: statistic names on the left, and on the
 * right the teams with their value for the chosen statistic, sorted. newInstance stores the sport
 * flag and league bean in the arguments, and both initView and loadData read them back. Each
 * response caches the statistic names and one map per team. Clicking another left row rebuilds the
 * right list from that cache without a new request. A season-switch event fetches again with the
 * new year.
 */
package app.course.league

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.score.adapter.TechNameAdapter
import app.score.adapter.TeamTechAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import base.BaseFragment
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.teamdetail.BasketBallTeamDetailActivity
import com.evrobex.mitebex.activity.teamdetail.FootBallTeamDetailActivity
import com.evrobex.mitebex.model.BestTeamBeanResult
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.HomeDataBeanItem
import com.evrobex.mitebex.model.TechName
import com.evrobex.mitebex.model.TeamTech
import kotlinx.android.synthetic.main.fragment_team_rank.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

class TeamRankFragment : BaseFragment(R.layout.fragment_team_rank) {
    companion object {
        @JvmStatic
        fun newInstance(basketBall: Boolean, bean: HomeDataBeanItem) = TeamRankFragment().apply {
            arguments = Bundle().apply {
                putBoolean("HOME_DATA_BASKET_BALL", basketBall)
                putParcelable("HOME_DATA_TEAM_BEAN", bean)
            }
        }
    }

    private var homeBean: HomeDataBeanItem? = null

    private var basketBall: Boolean = false

    override fun needEventBus() = true

    private var techNames = emptyList<TechName>()

    /**
     * Raw per-team maps from the last response, keyed by teamId, teamLogo, teamName and each
     * statistic's field.
     */
    private var teamMaps: List<Map<String, String>> = ArrayList()

    private lateinit var leftAdapter: TechNameAdapter
    private lateinit var rightAdapter: TeamTechAdapter

    override fun loadData() {
        homeBean = arguments?.getParcelable("HOME_DATA_TEAM_BEAN")
        // basketBall must be read before the request, because it chooses which ranking request is
        // sent.
        basketBall = arguments?.getBoolean("HOME_DATA_BASKET_BALL")?:false
        homeBean?.apply {
            showLoading()
            val seasonProvider:SeasonProvider = attachedContext as SeasonProvider
            requestBestTeams(this.leagueId?:"",seasonProvider.getYear())
        }
    }

    override fun initView() {
        homeBean = arguments?.getParcelable("HOME_DATA_TEAM_BEAN")
        basketBall = arguments?.getBoolean("HOME_DATA_BASKET_BALL")?:false
        rvLeft.layoutManager = LinearLayoutManager(attachedContext)
        rvRight.layoutManager = LinearLayoutManager(attachedContext)

        leftAdapter = TechNameAdapter()
        rightAdapter = TeamTechAdapter()

        rvLeft.adapter = leftAdapter
        rvRight.adapter = rightAdapter

        leftAdapter.setOnItemClickListener { adapter, view, position ->
            if (selectedIndex != position){
                leftAdapter.selectedPosition = position
                leftAdapter.notifyDataSetChanged()
                selectedIndex = position
                updateRightList(leftAdapter.data[position].field?:"")
            }

        }

        rightAdapter.setOnItemClickListener { adapter, view, position ->
            val id = rightAdapter.data[position]
            // The sport flag picks which detail screen opens; rows with a null or empty teamId are
            // ignored.
            if (basketBall){
                if (!id.teamId.isNullOrEmpty()){
                    AnkoInternals.internalStartActivity(attachedContext, BasketBallTeamDetailActivity::class.java, arrayOf<Pair<String, Any?>>("TEAM_DETAIL_ID" to id.teamId))
                }
            }else{
                if (!id.teamId.isNullOrEmpty()){
                    AnkoInternals.internalStartActivity(attachedContext, FootBallTeamDetailActivity::class.java, arrayOf<Pair<String, Any?>>("TEAM_DETAIL_ID" to id.teamId))
                }
            }
        }

        multipleStatusView?.setOnRetryClickListener {
            loadData()
        }
    }

    /**
     * Starts at -1, so after the first response getOrNull returns null and the first statistic is
     * shown. It keeps its value across season switches, so the same column stays selected while it
     * still exists.
     */
    private var selectedIndex = -1

    private fun requestBestTeams(id: String,time: String?) {
        val hashMap = HashMap<String, Any>()
        hashMap["leagueId"] = id
        hashMap["year"] = time ?: ""
        LiveApi.getRankData(
            attachedContext,
            if (basketBall) 6 else 5,
            hashMap,
            object : ResultCallback<BestTeamBeanResult>(BestTeamBeanResult::class.java) {
                override fun showErrorToast(code: Int?, msg: String?) {
                    super.showErrorToast(code, msg)
                    multipleStatusView?.showError()
                }

                override fun onFinish() {
                    dismissLoading()
                }

                override fun handleData(bestTeamBean: BestTeamBeanResult) {
                    bestTeamBean.data?.apply {
                        multipleStatusView?.showContent()
                        techNames = techName
                        leftAdapter.setList(techName)
                        teamMaps = teamTech
                        // Example: if selectedIndex is 2 but the new response has only two
                        // statistics, getOrNull gives null and the first statistic's field is
                        // used. An empty list gives an empty key.
                        updateRightList((techNames.getOrNull(selectedIndex) ?: techNames.firstOrNull())?.field ?: "")
                    }?:multipleStatusView?.showEmpty()
                }
            })
    }

    private fun updateRightList(type: String) {
        // Each team map becomes a TeamTech holding the team's id, logo, name and its value under
        // the given key, which is null when the team lacks that statistic.
        rightAdapter.setList(teamMaps.map {
            TeamTech(
                it["teamId"],it["teamLogo"],it["teamName"],it[type]
            )
        }.sortedWith(TeamSortComparator()))
    }

    // Orders teams by sortNum, highest first
    class TeamSortComparator: Comparator<TeamTech?> {
        /**
         * The arguments are swapped to sort in descending order. Because compareValues ranks null
         * lowest, teams without a sortNum come last, for example 30, then 12, then null.
         */
        override fun compare(o1: TeamTech?, o2: TeamTech?): Int {
            return compareValues(o2?.sortNum?.toFloat(), o1?.sortNum?.toFloat())
        }
    }


    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onClickTime(message: EventMsg) {
        // Runs on an EventBus background thread. obj must be the year as a String, and nothing is
        // requested until homeBean has been loaded.
        if (message.key == "HOME_DATA_SWITCH_TIME"){
            homeBean?.apply {
                requestBestTeams(this.leagueId?:"",message.obj as String)
            }

        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
