/*
 * Shows one season's league ranking table, with optional overall/home/away tabs and a link to a
 * detail screen. newInstance packs a team bean, a format flag and a team id into the arguments.
 * initView reads these into the adapter and layout, and loadData requests the bean's first season
 * through loadSubData. loadSubData stores the result in subBean, hands it to the adapter and
 * reapplies the current tab through selectTab. With the format flag set, the fragment adds a rule
 * footer and a three-tab header, hides the detail link, and reloads the table on EventBus season
 * switches.
 */
package app.home.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.score.adapter.ScoreGroupAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.leaguetable.LeagueSubTableActivity
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.HomeDataBeanItem
import com.evrobex.mitebex.model.HomeDataSubBean
import com.evrobex.mitebex.model.HomeDataSubBeanResult
import kotlinx.android.synthetic.main.fragment_team_data.*
import kotlinx.android.synthetic.main.view_head_sub_ranking_tab.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 球队-排名
 */
class TeamDataFragment : BaseStatusFragment() {

    companion object {
        /**
         * These argument keys must match the ones read back in loadData and initView.
         */
        fun newInstance(
            bean: HomeDataBeanItem,
            fragmentFormat: Boolean,
            teamId: Int
        ): TeamDataFragment {
            val args = Bundle()
            args.putParcelable("HOME_DATA_TEAM_BEAN", bean)
            args.putBoolean("HOME_DATA_FRAGMENT_FORMAT", fragmentFormat)
            args.putInt("HOME_DATA_TEAM_ID", teamId)

            val fragment = TeamDataFragment()
            fragment.arguments = args
            return fragment
        }
    }

    lateinit var subAdapter: ScoreGroupAdapter
    /**
     * The last loaded table. onDetailClicked forwards it, and it stays null until a load succeeds.
     */
    private var subBean: HomeDataSubBean? = null


    /**
     * Loads only when the bean has a non-empty year list. It uses year[0] and sends an empty
     * leagueId when that is null.
     */
    override fun loadData() {
        teamBean = arguments?.getParcelable("HOME_DATA_TEAM_BEAN")
        teamBean?.let { teamBean ->
            teamBean.year?.let { year ->
                if (year.isNotEmpty()) {
                    loadSubData(teamBean.leagueId ?: "", year[0])
                }
            }
        }
    }

    override fun initView() {
        super.initView()
        teamBean = arguments?.getParcelable("HOME_DATA_TEAM_BEAN")
        // Bundle.getBoolean and getInt return false and 0 for a missing key. The Elvis fallbacks
        // (false, -1) apply only when arguments itself is null.
        fragmentFormat = arguments?.getBoolean("HOME_DATA_FRAGMENT_FORMAT") ?: false
        val teamId = arguments?.getInt("HOME_DATA_TEAM_ID") ?: -1
        subAdapter = ScoreGroupAdapter(teamId)

        recyclerView.layoutManager = LinearLayoutManager(attachedContext)
        recyclerView.adapter = subAdapter

        if (fragmentFormat) {
            val footerView = View.inflate(context, R.layout.view_head_sub_ranking, null)
            // Clearing footers first keeps a repeated initView from stacking duplicate rule
            // footers.
            subAdapter.removeAllFooterView()
            subAdapter.addFooterView(footerView)
            footerView.findViewById<TextView>(R.id.tvRule)!!.text = teamBean?.rule


            // The tab header goes in at index 0 so it sits above llTop's other children. tvLeft,
            // tvHome and tvAway resolve from this inflated layout.
            val tabView = View.inflate(attachedContext, R.layout.view_head_sub_ranking_tab, null)
            llTop.addView(tabView, 0)
            tvLeft.isSelected = true
            tvLeft.setOnClickListener(::onLeftTabClicked)
            tvHome.setOnClickListener(::onHomeTabClicked)
            tvAway.setOnClickListener(::onAwayTabClicked)
        }

        // The detail link is shown only outside format mode. handleData applies the same rule
        // again.
        tvDetail.visibility = if (fragmentFormat) View.GONE else View.VISIBLE
        tvDetail.setOnClickListener(::onDetailClicked)

    }


    /**
     * Returning true registers the fragment with EventBus, so onClickTime receives messages.
     */
    override fun needEventBus(): Boolean {
        return true
    }

    /**
     * ASYNC mode delivers on a background thread, so loadSubData is started from there rather than
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onClickTime(msg: EventMsg) {
        if (fragmentFormat) {
            if (msg.key == "HOME_DATA_SWITCH_TIME") {
                teamBean?.let {
                    // For this key, msg.obj must be the year String, or the cast throws.
                    loadSubData(it.leagueId?:"", msg.obj as String)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    //选择Tab
    fun selectTab(page: Int) {
        // The page is stored so that handleData can reapply it after a reload. Values other than
        // 1–3 change only pageNumber and still refresh the adapter.
        pageNumber = page
        when (page) {
            1 -> {
                tvLeft?.isSelected = true
                tvHome?.isSelected = false
                tvAway?.isSelected = false
                subAdapter.scoreType = 1
            }
            2 -> {
                tvLeft?.isSelected = false
                tvHome?.isSelected = true
                tvAway?.isSelected = false
                subAdapter.scoreType = 2
            }
            3 -> {
                tvLeft?.isSelected = false
                tvHome?.isSelected = false
                tvAway?.isSelected = true
                subAdapter.scoreType = 3
            }
        }
        // Rebinds every row so the new scoreType takes effect.
        subAdapter.notifyDataSetChanged()
    }


    private fun onLeftTabClicked(view: View) {
        selectTab(1)
    }

    private fun onHomeTabClicked(view: View) {
        selectTab(2)
    }


    private fun onAwayTabClicked(view: View) {
        selectTab(3)
    }

    /**
     * subBean and teamBean may be null if no table or bean has loaded yet.
     */
    private fun onDetailClicked(view: View) {
        val intent = Intent(attachedContext, LeagueSubTableActivity::class.java)
        val bundle = Bundle()
        bundle.putParcelable("HOME_DATA_FIFA_UEFA_DATA_INFO", subBean)
        bundle.putParcelable("HOME_DATA_TEAM_BEAN", teamBean)
        intent.putExtras(bundle)
        attachedContext.startActivity(intent)
    }


    fun loadSubData(leagueId: String, year: String?) {
        val params = LinkedHashMap<String, Any>()
        params["leagueId"] = leagueId
        // A null year is sent as an empty string.
        params["year"] = year ?: ""
        LiveApi.getRankData(context, 0, params, object : ResultCallback<HomeDataSubBeanResult>(HomeDataSubBeanResult::class.java) {

            override fun showErrorToast(code: Int?, msg: String?) {
                super.showErrorToast(code, msg)
                // A failed request shows the empty state rather than an error view.
                multipleStatusView?.showEmpty()
            }

            override fun handleData(response: HomeDataSubBeanResult) {
                subBean = response.data
                subAdapter.setList(subBean)
                // Calling this after setList keeps the chosen tab's scoreType across season
                // switches.
                selectTab(pageNumber)

                if (response.data.isNullOrEmpty()) {
                    multipleStatusView?.showEmpty()//empty
                } else {
                    multipleStatusView?.showContent()//content
                }

                tvDetail?.visibility = if (fragmentFormat) View.GONE else View.VISIBLE
            }

            // Dismisses the loading indicator after every request, whether it succeeded or failed.
            override fun onFinish() {
                dismissLoading()
            }
        })
    }


}
