/*
 * Shows a league's football player rankings (goals, assists, yellow cards and red cards) inside
 * the base team-data list. loadData reads the league from the fragment arguments and a season from
 * the host activity. loadBestPlayers then fetches all four ranks at once into rankData, and
 * onTypeChanged swaps which rank the shared adapter shows without a new request. A season-switch
 * event reloads with the new year, and a tapped row opens that player's detail screen.
 */
package app.course.league

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.teamdetail.FootBallPlayerDetailsActivity
import com.evrobex.mitebex.model.BestPlayerFbBean
import com.evrobex.mitebex.model.BestPlayerFbBeanResult
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.HomeDataBeanItem
import com.evrobex.mitebex.view.MultipleStatusView
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.internals.AnkoInternals
import org.greenrobot.eventbus.ThreadMode

class BestPlayerFragment :
    TeamDataFragment() {
    /**
     * Holds the last successful response; empty responses leave it unchanged.
     */
    private var rankData: BestPlayerFbBean? = null

    companion object {
        fun newInstance(homeDataBeanItem: HomeDataBeanItem): BestPlayerFragment {
            val fragment = BestPlayerFragment()
            val b = Bundle()
            b.putParcelable("HOME_DATA_TEAM_BEAN", homeDataBeanItem)
            fragment.arguments = b
            return fragment
        }
    }

    override fun loadData() {
        // Stores into the inherited teamBean, which onClickTime reuses for its leagueId; with no
        // argument nothing is loaded.
        teamBean = arguments?.getParcelable("HOME_DATA_TEAM_BEAN")
        hideHeaderIfNeeded()
        teamBean?.let {
            showLoading()
            var year: String? = null
            val activity = attachedContext
            // The season comes from the host only when it implements SeasonProvider; otherwise it
            // stays null, which loadBestPlayers sends as an empty year.
            if (activity is SeasonProvider) {
                year = activity.season
            }
            loadBestPlayers(it.leagueId ?: "", year)
        }
    }

    fun hideHeaderIfNeeded() {
        if (arguments?.getBoolean("HOME_DATA_TEAM_HIDE_HEADER") == true) {
            val llTop = view?.findViewById<LinearLayout>(R.id.llTop)
            llTop?.visibility = View.GONE
        }
    }

    override fun initView() {
        arguments?.let {
            val index = it.getInt("HOME_DATA_TEAM_INDEX")
            // A missing key reads as 0, so only a positive index overrides the default type; it is
            // set before super.initView() runs.
            if (index > 0) currentType = index
        }
        super.initView()
    }

    fun loadBestPlayers(leagueId: String, season: String?) {
        val params = linkedMapOf<String, Any>()
        params["leagueId"] = leagueId
        params["year"] = season ?: ""
        LiveApi.instance.getRankData(attachedContext, 7, params, object : ResultCallback<BestPlayerFbBeanResult>(BestPlayerFbBeanResult::class.java) {
            override fun handleData(result: BestPlayerFbBeanResult) {
                val data = result.data
                // An empty body shows the empty state and keeps any previous rankData and list.
                if (null == data) {
                    val multipleStatusView = view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)
                    multipleStatusView?.showEmpty()
                    return
                }
                val multipleStatusView = view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)
                multipleStatusView?.showContent()
                hideHeaderIfNeeded()
                rankData  = data
                // Refreshes the adapter from the new data using the currently selected type.
                onTypeChanged(currentType)
            }

            override fun onFinish() {
                dismissLoading()
            }

            override fun showErrorToast(code: Int?, msg: String?) {
                super.showErrorToast(code, msg)
                // Shows the error state after the base error handling.
                val multipleStatusView = view?.findViewById<MultipleStatusView>(R.id.multipleStatusView)
                multipleStatusView?.showError()
            }
        })
    }

    // 1: goals, 2: assists, 3: yellow cards, 4: red cards
    override fun onTypeChanged(type: Int) {
        // Any other type leaves the list as it is; with no data loaded, each case passes null.
        when (type) {
            1 -> {
                fbAdapter.setList(rankData?.goalsRank)
            }
            2 -> {
                fbAdapter.setList(rankData?.assistRank)
            }
            3 -> {
                fbAdapter.setList(rankData?.yellowRank)
            }
            4 -> {
                fbAdapter.setList(rankData?.redRank)
            }
        }
    }

    /**
     * ASYNC delivery runs this on a background thread; obj must be the season String, or the cast
     * throws.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onClickTime(msg: EventMsg) {
        if (msg.key == "HOME_DATA_SWITCH_TIME") {
            teamBean?.let {
                loadBestPlayers(it.leagueId ?: "", msg.obj as String)
            }
        }
    }

    override fun onTabItemSelected(position: Int) {
        val playerId = fbAdapter.data[position].playerId
        // Rows with an empty or null player id open nothing.
        if (!TextUtils.isEmpty(playerId)) {
            AnkoInternals.internalStartActivity(attachedContext, FootBallPlayerDetailsActivity::class.java, arrayOf("TEAM_DETAIL_PLAYER_ID" to playerId))
        }
    }

    override fun isBkTeam(): Boolean {
        return false
    }

    override fun needEventBus(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
