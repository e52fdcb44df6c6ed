/*
 * Shows basketball player rankings for a league season. loadData reads the league bean from the
 * arguments and gets the year from the hosting activity, which must implement SeasonProvider.
 * requestBestPlayers fetches every ranking list in one response and caches it. The current type
 * then picks which cached list the adapter shows, so changing type needs no new request. A
 * season-switch event fetches again with the new year, and tapping a row opens that player's
 * detail screen.
 */
package app.course.league

import com.evrobex.mitebex.activity.teamdetail.BasketBallPlayerDetailsActivity
import com.evrobex.mitebex.model.BestPlayerBkBean
import com.evrobex.mitebex.model.BestPlayerBkBeanResult
import com.evrobex.mitebex.model.EventMsg
import app.live.util.LiveApi
import app.live.util.ResultCallback
import kotlinx.android.synthetic.main.fragment_team_data.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 篮球
 */
class PlayerRankFragment : TeamDataFragment() {

    override fun needEventBus() = true

    override fun isBkTeam() = true

    /**
     * Holds the latest response so onTypeChanged can swap lists locally; it stays null until the
     * first successful request.
     */
    private var bestPlayer: BestPlayerBkBean? = null

    private fun requestBestPlayers(id: String, time: String?) {
        val hashMap = HashMap<String, Any>()
        hashMap["leagueId"] = id
        // A null year is sent as an empty string, since the map accepts only non-null values.
        hashMap["year"] = time ?: ""
        LiveApi.getRankData(
            attachedContext,
            8,
            hashMap,
            object : ResultCallback<BestPlayerBkBeanResult>(BestPlayerBkBeanResult::class.java) {
                override fun showErrorToast(code: Int?, msg: String?) {
                    super.showErrorToast(code, msg)
                    multipleStatusView?.showError()
                }

                override fun onFinish() {
                    dismissLoading()
                }

                override fun handleData(bestPlayerBean: BestPlayerBkBeanResult) {
                    // A null data payload shows the empty state; otherwise the new lists are
                    // cached and the list for currentType is applied at once.
                    bestPlayerBean.data?.apply {
                        multipleStatusView?.showContent()
                        bestPlayer = this
                        onTypeChanged(currentType)
                    }?:multipleStatusView?.showEmpty()
                }
            })
    }

    override fun onTabItemSelected(position: Int) {
        // Rows with a null or empty player id do nothing when tapped.
        bkAdapter.data[position].playerId?.apply {
            if (isNotEmpty()) {
                AnkoInternals.internalStartActivity(attachedContext, BasketBallPlayerDetailsActivity::class.java, arrayOf<Pair<String, Any?>>("TEAM_DETAIL_PLAYER_ID" to this))
            }
        }
    }

    override fun loadData() {
        teamBean = arguments?.getParcelable("HOME_DATA_TEAM_BEAN")
        teamBean?.apply {
            showLoading()
            val seasonProvider:SeasonProvider = attachedContext as SeasonProvider
            requestBestPlayers(this.leagueId?:"",seasonProvider.getYear())
        }
    }

    override fun onTypeChanged(type: Int) {
        // Types 1 to 4 select the score, attack, board and shoot lists; any other value leaves the
        // adapter unchanged.
        when (type) {
            1 -> bkAdapter.setList(bestPlayer?.scoreRank)
            2 -> bkAdapter.setList(bestPlayer?.attackRank)
            3 -> bkAdapter.setList(bestPlayer?.boardRank)
            4 -> bkAdapter.setList(bestPlayer?.shootRank)
        }
    }


    @Subscribe(threadMode = ThreadMode.ASYNC)
    fun onClickTime(message: EventMsg) {
        // Only season-switch events are handled; obj must be the year as a String or the cast
        // throws, and nothing is requested until teamBean has been loaded.
        if (message.key == "HOME_DATA_SWITCH_TIME"){
            teamBean?.apply {
                requestBestPlayers(this.leagueId?:"",message.obj as String)
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
