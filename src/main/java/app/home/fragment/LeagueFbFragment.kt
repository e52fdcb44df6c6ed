/*
 * Shows one football league's standings table for a team's league and season, optionally with
 * total, home and away tabs. newInstance stores the team bean, a format flag and a team id in the
 * arguments, and initView reads them back to build the adapter, title row and, in tab format, a
 * rule footer and tab row. loadData fetches the standings into leagueData, and selectTab then
 * feeds the slice for the current pageNumber to the adapter. In tab format, an event-bus message
 * switches the season and reloads. The detail button, shown only outside tab format, opens a
 * full-table activity with the loaded data.
 */
package app.home.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.score.adapter.TeamScoreAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.leaguetable.LeagueFbTableActivity
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.HomeDataBeanItem
import com.evrobex.mitebex.model.HomeDataFbLeagueBean
import com.evrobex.mitebex.model.HomeDataFbLeagueBeanResult
import com.evrobex.mitebex.view.MultipleStatusView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LeagueFbFragment : BaseStatusFragment() {

    /**
     * Created in initView. selectTab and the load callback use it, so initView must run before
     * either.
     */
    lateinit var leagueFbAdapter: TeamScoreAdapter

    /**
     * Holds the last loaded standings and stays null until a response arrives. It is handed to the
     * detail activity as is.
     */
    private var leagueData: HomeDataFbLeagueBean? = null

    companion object Factory {
        fun newInstance(teamBean: HomeDataBeanItem, fragmentFormat: Boolean, teamId: Int) =
            LeagueFbFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("HOME_DATA_TEAM_BEAN", teamBean)
                    putBoolean("HOME_DATA_FRAGMENT_FORMAT", fragmentFormat)
                    putInt("HOME_DATA_TEAM_ID", teamId)
                }
            }
    }

    override fun initView() {
        super.initView()
        teamBean = if(arguments != null) arguments?.getParcelable("HOME_DATA_TEAM_BEAN") else null
        // Without arguments the format flag defaults to false and the adapter's team id to -1.
        fragmentFormat = if(arguments != null) arguments?.getBoolean("HOME_DATA_FRAGMENT_FORMAT") ?: false else false
        leagueFbAdapter = TeamScoreAdapter(
            attachedContext,
            if(arguments != null) arguments?.getInt("HOME_DATA_TEAM_ID") ?: -1 else -1
        )

        // The title row goes in at index 0 of llTop. In tab format the tab row is later inserted
        // at index 0 as well, which places it above the title.
        requireView().findViewById<LinearLayout>(R.id.llTop)!!
            .addView(View.inflate(context, R.layout.item_home_team_title, null), 0)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(attachedContext)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = leagueFbAdapter
        // Tab format adds the rule footer after clearing any earlier footers, so repeated initView
        // calls leave one footer. The total tab starts out selected.
        if(fragmentFormat){
            val footerView = View.inflate(context, R.layout.home_team_header_rule, null)
            leagueFbAdapter.removeAllFooterView()
            leagueFbAdapter.addFooterView(footerView)
            footerView.findViewById<TextView>(R.id.tvRule)!!.setText(teamBean?.rule)
            val headTabView = View.inflate(attachedContext, R.layout.view_home_data_tabs, null)
            requireView().findViewById<LinearLayout>(R.id.llTop)!!.addView(headTabView, 0)
            requireView().findViewById<TextView>(R.id.tvLeft)!!.setSelected(true)
            requireView().findViewById<TextView>(R.id.tvLeft)!!.setOnClickListener {
                selectTab(1)
            }
            requireView().findViewById<TextView>(R.id.tvHome)!!.setOnClickListener {
                selectTab(2)
            }
            requireView().findViewById<TextView>(R.id.tvAway)!!.setOnClickListener { selectTab(3) }
        }
        requireView().findViewById<TextView>(R.id.tvDetail)!!.visibility = if(fragmentFormat) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvDetail)!!.setOnClickListener {
            // leagueData may still be null here if the standings have not loaded yet.
            val intent = Intent(attachedContext, LeagueFbTableActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("HOME_DATA_FIFA_UEFA_DATA_INFO", leagueData)
            bundle.putParcelable("HOME_DATA_TEAM_BEAN", teamBean)
            intent.putExtras(bundle)
            attachedContext.startActivity(intent)
        }
    }

    override fun loadData() {
        // A load is made only when the team has at least one year, using the first one. A null
        // leagueId is sent as an empty string.
        teamBean = if(arguments != null) arguments?.getParcelable("HOME_DATA_TEAM_BEAN") else null
        teamBean?.let {
            if (!it.year.isNullOrEmpty()) {
                loadData(it.leagueId ?: "", it.year?.get(0))
            }
        }
    }

    fun loadData(leagueId: String, year: String?) {
        val param: HashMap<String, Any> = LinkedHashMap()
        param["leagueId"] = leagueId
        param["year"] = year?: ""
        // The callback is typed as BaseResult but built with HomeDataFbLeagueBeanResult's class,
        // which is why handleData casts the response.
        LiveApi.getRankData(context, 1, param, object : ResultCallback<BaseResult>(HomeDataFbLeagueBeanResult::class.java) {
            override fun handleData(response: BaseResult) {
                val result = response as HomeDataFbLeagueBeanResult
                leagueData = result.data
                // Re-applying the current tab refreshes the adapter with the matching slice of the
                // new data.
                selectTab(pageNumber)
                if (result.data == null) {
                    view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
                }else{
                    view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showContent()
                }
                view?.findViewById<TextView>(R.id.tvDetail)?.visibility = if(fragmentFormat) View.GONE else View.VISIBLE
            }

            override fun showErrorToast(code: Int?, msg: String?) {
                super.showErrorToast(code, msg)
                // On an error the empty state replaces whatever was showing.
                view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)?.showEmpty()
            }

            override fun onFinish() {
                // Dismisses the loading indicator once the request completes.
                dismissLoading()
            }
        })
    }

    // 1 = total standings, 2 = home standings, 3 = away standings
    fun selectTab(pageNum: Int) {
        // A value outside 1 to 3 is still stored, but it changes neither the tab selection nor the
        // list.
        pageNumber = pageNum
        if (pageNumber == 1) {
            view?.findViewById<TextView>(R.id.tvLeft)?.isSelected = true
            view?.findViewById<TextView>(R.id.tvHome)?.isSelected = false
            view?.findViewById<TextView>(R.id.tvAway)?.isSelected = false
            leagueFbAdapter.setList(leagueData?.totalScore)
        } else if (pageNumber == 2) {
            view?.findViewById<TextView>(R.id.tvLeft)?.isSelected = false
            view?.findViewById<TextView>(R.id.tvHome)?.isSelected = true
            view?.findViewById<TextView>(R.id.tvAway)?.isSelected = false
            leagueFbAdapter.setList(leagueData?.homeScore)
        } else if (pageNumber == 3) {
            view?.findViewById<TextView>(R.id.tvLeft)?.isSelected = false
            view?.findViewById<TextView>(R.id.tvHome)?.isSelected = false
            view?.findViewById<TextView>(R.id.tvAway)?.isSelected = true
            leagueFbAdapter.setList(leagueData?.awayScore)
        }
    }

    /**
     * In ASYNC mode the handler runs on a background thread rather than the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onClickTime(msg: EventMsg) {
        // Season switches apply only in tab format. The message's obj is read as the year string
        // for the same league.
        if (fragmentFormat && msg.key == "HOME_DATA_SWITCH_TIME" ) {
            teamBean?.let { loadData(it.leagueId ?: "", msg.obj as String) }
        }
    }

    override fun needEventBus(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
