/*
 * Loads the match list for one game type and lets the user toggle reservations. The list reloads
 * when the tab becomes visible, when the refresh icon is tapped, or after a SelectDateEvent for
 * this type sets the date. loadMatches sends either the reserves request or the schedule request,
 * and ScheduleLiveCallback hands the list to showMatches. For a logged-in user on a day tab,
 * showMatches also asks for the user's reserves, which OrderQueryCallback and OrderMatchHandler
 * use to mark rows.
 */
package app.home.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.ScheduleLiveAdapter
import app.live.util.LiveApi
import app.live.util.OnePassLoginHelper
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import app.live.util.UserSession
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.fragment.MatchLiveFragment
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.OrderResult
import com.evrobex.mitebex.model.ScheduleLiveBean
import com.evrobex.mitebex.model.SelectDateEvent
import com.evrobex.mitebex.model.TwoDArrayDataResult
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat

/**
 * One tab of the match page, for the game type that MatchLiveFragment hands in under
 * "game_type_param": the hot (0), football (1) or basketball (2) matches of the day picked in the
 * date dialog (today at first), or the user's reserved matches (-1). The bell of a match that has
 * not started reserves it or cancels the reservation.
 */
class MatchListFragment : TabFragment(R.layout.fragment_match_list) {
    var lastRefreshTime = 0L
    var matchListAdapter: ScheduleLiveAdapter? = null
    /**
     * 0, the hot tab, when the argument is missing or is not a TabItem.
     */
    private var gameType = 0
    /**
     * null means today.
     */
    private var date: Long? = null

    override fun initView() {
        gameType = (arguments?.getSerializable("game_type_param") as? MatchLiveFragment.TabItem)?.gameType ?: 0
        val adapter = ScheduleLiveAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position).schedule?.let { LiveDetailActivity.start(context, it.room?.room_id, it.game_id, it.game_type, null) }
        }
        // Title rows have no schedule, so child clicks on them are ignored.
        adapter.setOnItemChildClickListener { _, _, position ->
            adapter.getItem(position).schedule?.let { reserve(it, position) }
        }
        matchListAdapter = adapter
        view?.findViewById<RecyclerView>(R.id.rvMatchList)?.adapter = adapter
        view?.findViewById<View>(R.id.vMatchRefreshIcon)?.setOnClickListener { loadMatches() }
    }

    override fun logVisible() {
        super.logVisible()
        // Reloads every time the tab is shown, so switching tabs brings fresh data.
        loadMatches()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SelectDateEvent?) {
        // Events for other game types are ignored, so only the matching tab changes its date.
        if (event?.type != gameType) return
        date = event.time
        loadMatches()
    }

    private fun loadMatches() {
        val callback = ScheduleLiveCallback(this, { showMatches(it) }, TwoDArrayDataResult::class.java)
        if (gameType == -1) {
            // Without a logged-in user, the reserved tab shows an empty list and sends no request.
            if (UserSession.instance.hasUserInfo()) LiveApi.getScheduleReserves(context, callback) else showMatches(null)
        } else {
            // The day is formatted as yyyy-MM-dd in the device's time zone, using today when no
            // date was picked.
            val params = LiveApi.addCommonParams(linkedMapOf("gameType" to gameType, "date" to SimpleDateFormat("yyyy-MM-dd").format(date ?: System.currentTimeMillis())))
            LiveApi.requestCached(context, "api/v2.3/scheduleLive", params, null, callback, LiveApi.ApiDomain.SCORE)
        }
    }

    /** Rows under a title per day; each match keeps its row's position for OrderMatchHandler. */
    private fun showMatches(matches: List<ScheduleLiveBean>?) {
        val items = ArrayList<ScheduleLiveAdapter.ScheduleItem>()
        val dayFormat = SimpleDateFormat("MM月dd日 EEEE")
        matches?.forEach {
            // gtime is in seconds, so it is multiplied by 1000 to get milliseconds.
            val day = dayFormat.format(it.gtime * 1000L)
            // A title is added only when the day differs from the latest title, so matches are
            // expected in day order. Two matches on one day followed by one on the next give:
            // title, match, match, title, match.
            if (items.lastOrNull { item -> item.itemType == 1 }?.text != day) items.add(ScheduleLiveAdapter.ScheduleItem(1).apply { text = day })
            // index is the position this row is about to take. The first match after the first
            // title gets 1.
            it.index = items.size
            // Every row on the reserves tab is reserved by definition.
            if (gameType == -1) it.isOrder = true
            items.add(ScheduleLiveAdapter.ScheduleItem(2).apply { schedule = it })
        }
        matchListAdapter?.setList(items)
        // Reservations are checked only for day tabs that have matches and a logged-in user, and
        // only the first 100.
        if (gameType != -1 && !matches.isNullOrEmpty() && UserSession.instance.hasUserInfo()) {
            LiveApi.requestCached(context, "live-api/v1.5.9/reserves", linkedMapOf("page" to 1, "size" to 100), null,
                OrderQueryCallback(OrderMatchHandler(matches, this), this, OrderResult::class.java))
        }
    }

    private fun reserve(match: ScheduleLiveBean, position: Int) {
        // Without a login, one-pass login opens and nothing is sent.
        if (!UserSession.instance.hasUserInfo()) {
            OnePassLoginHelper.startOnePass(attachedContext, false)
            return
        }
        val callback = object : ResultCallback<BaseResult>(BaseResult::class.java) {
            override fun handleData(response: BaseResult) {
                ToastUtils.showToast(response.msg)
                // The mark flips only after the server succeeds: null or false becomes true, and
                // true becomes false.
                match.isOrder = match.isOrder != true
                // Uses the position captured at the click.
                matchListAdapter?.notifyItemChanged(position)
            }
        }
        // A reserved match is cancelled by its matchIds. Otherwise a reservation is posted with
        // its matchId.
        if (match.isOrder == true) {
            LiveApi.deleteRequest(context, "live-api/v1.5.9/reserves", linkedMapOf("matchIds" to match.game_id.toString()), callback)
        } else {
            LiveApi.postRequestDefault(context, "live-api/v1.5.9/reserves/user", linkedMapOf("matchId" to match.game_id.toString()), callback)
        }
    }
}
