/*
 * Shows a league points table for the team bean passed in the arguments, in one of two modes
 * chosen by fragmentFormat. loadData loads the bean's first year. In format mode, a footer shows
 * the bean's rule, the detail button is hidden, and EventBus messages keyed
 * "HOME_DATA_SWITCH_TIME" reload the table for the year they carry. Otherwise the detail button
 * opens LeagueNbaTableActivity with the last loaded data and the bean. Every load goes through
 * loadLeagueData, whose callback updates leagueData, the adapter and the status view.
 */
package app.home.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.score.adapter.HomeLeagueAdapter

import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.leaguetable.LeagueNbaTableActivity
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.HomeDataBeanItem
import com.evrobex.mitebex.model.HomeDataBkLeagueBean
import com.evrobex.mitebex.model.HomeDataBkLeagueBeanResult

import kotlinx.android.synthetic.main.fragment_base_status.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.LinkedHashMap

//联赛积分排名详情
class LeagueTableFragment : BaseStatusFragment() {

    lateinit var leagueBkAdapter: HomeLeagueAdapter
    /**
     * Holds the last response's data, which is null before the first response and after an empty
     * one. The detail button passes whatever it holds at click time.
     */
    private var leagueData: HomeDataBkLeagueBean? = null

    override fun loadData() {
        // Read again from the arguments, so loadData gets the bean whether or not initView has
        // already set it.
        teamBean = arguments?.getParcelable("HOME_DATA_TEAM_BEAN")
        // No request is made when the bean or its year list is null or empty, and the status view
        // is left as it was.
        if (teamBean?.year.isNullOrEmpty()) {
            return
        }
        // With a year list [a, b], this loads year a, and a null leagueId is sent as "".
        loadLeagueData(teamBean?.leagueId ?: "", teamBean?.year?.get(0))
    }

    override fun initView() {
        super.initView()
        teamBean = arguments?.getParcelable("HOME_DATA_TEAM_BEAN")
        fragmentFormat = arguments?.getBoolean("HOME_DATA_FRAGMENT_FORMAT") ?: false//用于隐藏详情按钮
        // Gives -1 only when there are no arguments; Bundle.getInt gives 0 when the key is absent.
        val teamId: Int = arguments?.getInt("HOME_DATA_TEAM_ID") ?: -1
        // The first argument is true only when leagueId is exactly "1".
        leagueBkAdapter = HomeLeagueAdapter(teamBean?.leagueId == "1", teamId)
        recyclerView.layoutManager = LinearLayoutManager(attachedContext)
        recyclerView.adapter = leagueBkAdapter
        val rankInfoHead: View = View.inflate(context, R.layout.home_league_rank_info, null)
        // Inserting at index 0 puts the header above any existing children of llTop.
        llTop.addView(rankInfoHead, 0)
        if (fragmentFormat) {
            val footView: View = View.inflate(context, R.layout.home_league_foot_tag, null)
            with(leagueBkAdapter) {
                // Clearing the footers first keeps a single footer if initView runs again.
                removeAllFooterView()
                addFooterView(footView)
            }
            val tvTag: TextView = footView.findViewById(R.id.tvTag)!!
            tvTag.text = teamBean?.rule
        }
        tvDetail.visibility = if (fragmentFormat) View.GONE else View.VISIBLE
        tvDetail.setOnClickListener {
            val intent = Intent(attachedContext, LeagueNbaTableActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("HOME_DATA_FIFA_UEFA_DATA_INFO", leagueData)
            bundle.putParcelable("HOME_DATA_TEAM_BEAN", teamBean)
            intent.putExtras(bundle)
            attachedContext.startActivity(intent)
        }

    }

    override fun needEventBus(): Boolean = true

    /**
     * ASYNC delivery runs this off the main thread, so loadLeagueData is started from a background
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onClickTime(msg: EventMsg) {
        if (fragmentFormat && msg.key == "HOME_DATA_SWITCH_TIME") {
            teamBean?.let {
                // Requires msg.obj to be a String; other event keys and non-format mode are
                // ignored.
                loadLeagueData(it.leagueId ?: "", msg.obj as String)
            }
        }
    }

    fun loadLeagueData(leagueId: String, date: String?) {
        // The LinkedHashMap keeps the parameters in insertion order: leagueId, then year.
        val map: HashMap<String, Any> = LinkedHashMap()
        map["leagueId"] = leagueId
        map["year"] = date ?: ""
        LiveApi.getRankData(context, 3, map,
            object :
                ResultCallback<HomeDataBkLeagueBeanResult>(HomeDataBkLeagueBeanResult::class.java) {
                override fun handleData(response: HomeDataBkLeagueBeanResult) {
                    // Overwritten even with null, so after an empty response the detail screen
                    // receives null.
                    leagueData = response.data
                    // A null result leaves the adapter's previous rows in place while the status
                    // view switches to empty.
                    leagueData?.let {
                        leagueBkAdapter.setList(it)
                    }

                    if (response.data == null) {
                        multipleStatusView?.showEmpty()
                    } else {
                        multipleStatusView?.showContent()
                    }
                    // The safe call skips this when the view is already gone by the time the
                    // response arrives.
                    tvDetail?.visibility = if (fragmentFormat) View.GONE else View.VISIBLE
                }

                override fun onFinish() {
                    dismissLoading()
                }

                override fun showErrorToast(errorCode: Int?, errorMessage: String?) {
                    super.showErrorToast(errorCode, errorMessage)
                    // A failed request shows the empty state, not an error state.
                    multipleStatusView?.showEmpty()
                }
            }
        )//获取积分详情数据
    }

    companion object Factory {
        /**
         * Stores the three argument keys that initView and loadData read back.
         */
        fun newInstance(
            teamBean: HomeDataBeanItem,
            fragmentFormat: Boolean,
            teamId: Int
        ): LeagueTableFragment {
            val args = Bundle()
            args.putParcelable("HOME_DATA_TEAM_BEAN", teamBean)
            args.putBoolean("HOME_DATA_FRAGMENT_FORMAT", fragmentFormat)
            args.putInt("HOME_DATA_TEAM_ID", teamId)
            val fragment = LeagueTableFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
