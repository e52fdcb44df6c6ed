/*
 * Displays the odds for one game in three tabs (handicap, euro and size) and keeps them refreshed
 * while the game is live. newInstance packs the game type flag, game id and game state into
 * arguments. initView reads them and wires both lists and the tabs. loadData fetches the selected
 * tab through loadOddsCached when the flag is 1, or through loadOddsFromServer otherwise. Each
 * response is kept in a per-tab list field, which switchOddsType reuses instead of refetching.
 * onResume, onPause and ShowDataViewEvent drive handleVisibilityChange, which starts or cancels a
 * 60-second timer, and ScreenShootEvent hides company names before posting a follow-up event.
 */
package app.basketball.lineup

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import base.BaseFragment
import com.baidu.mobstat.StatService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.cache.CacheMode
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.activity.competitiondetails.IndexDetailActivity
import com.evrobex.mitebex.model.BkOddsResultBean
import com.evrobex.mitebex.model.FbOddsEuroResultBean
import com.evrobex.mitebex.activity.competitiondetails.bean.OddsArray
import com.evrobex.mitebex.activity.competitiondetails.bean.OddsBean
import com.evrobex.mitebex.activity.competitiondetails.bean.OddsEuro
import com.evrobex.mitebex.activity.competitiondetails.bean.OddsEuroBean
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.ScreenShootEvent
import com.evrobex.mitebex.model.ShowDataViewEvent
import com.evrobex.mitebex.widgets.LoadingHeader
import app.competition.adapter.EuroOddsAdapter
import app.competition.adapter.OddsAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.fragment_odds.*
import org.jetbrains.anko.internals.AnkoInternals
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndexOddsFragment : BaseFragment(R.layout.fragment_odds) {
    /**
     * Game id sent with every request and to the detail screen; stays 0 when the fragment has no
     * arguments.
     */
    var gameId = 0L
    /**
     * Stays false until the first visible transition of a live game, so that transition starts the
     * timer without an extra load; every later one reloads first.
     */
    var timerStarted = false
    lateinit var oddsEuroTopAdapter: EuroOddsAdapter
    lateinit var oddsEuroAdapter: EuroOddsAdapter
    lateinit var oddsAdapter: OddsAdapter
    private var refreshTimer: CountDownTimer? = null
    /**
     * True only when the COMMON_GAME_TYPE argument equals 1; it picks the loader, the tie column
     * and the adapters' mode.
     */
    private var commonGameType = true
    /**
     * The three list fields double as per-tab caches: a non-empty list lets switchOddsType show it
     * without a new request.
     */
    var handicapOdds: MutableList<OddsArray> = ArrayList()
    var sizeOdds: MutableList<OddsArray> = ArrayList()
    private var euroTopOdds: MutableList<OddsEuro> = ArrayList()
    var euroOdds: MutableList<OddsEuro> = ArrayList()
    private var title: String = ""
    /**
     * Selected tab: 0 euro, 1 handicap, 2 size. It starts at 1, matching tvHandicap being selected
     * in initView.
     */
    private var oddsType = 1
    private var companyId: String = ""
    override fun needEventBus() = true
    override fun loadData() {
        // Reloads only the currently selected tab; pull-to-refresh and the visibility logic both
        // come through here.
        if (commonGameType) loadOddsCached(oddsType)
        else loadOddsFromServer(oddsType)
    }

    override fun initView() {
        dataViewShown = true
        gameId = arguments?.getLong("COMPETITION_FRAGMENT_GAMEID") ?: 0
        // The stored value is the Int from newInstance, so newInstance(1, ...) gives true, while
        // 0, 2 or a missing argument give false.
        commonGameType = arguments?.get("COMMON_GAME_TYPE") == 1
        recycleTop.layoutManager = LinearLayoutManager(context)
        recycleView.layoutManager = LinearLayoutManager(context)
        // The second argument marks this as the adapter for the top summary rows (max, min,
        // average) shown above the euro list.
        oddsEuroTopAdapter = EuroOddsAdapter(commonGameType, true)
        oddsEuroAdapter = EuroOddsAdapter(commonGameType)
        oddsAdapter = OddsAdapter()
        recycleTop.adapter = oddsEuroTopAdapter
        recycleView.adapter = oddsAdapter
        val head = View.inflate(context, R.layout.item_odds_head, null)
        // The column header belongs only to oddsAdapter, which serves both the handicap and the
        // size tab; the euro list gets none here.
        oddsAdapter.addHeaderView(head, -1, 1)
        oddsAdapter.setOnItemClickListener(::onHandicapItemClick)
        oddsEuroAdapter.setOnItemClickListener(::onEuroItemClick)

        tvHandicap.isSelected = true
        tvHandicap.setOnClickListener(::onHandicapTabClick)
        tvEuro.setOnClickListener(::onEuroTabClick)
        tvSize.setOnClickListener(::onSizeTabClick)
        refreshLayout.setOnRefreshListener(::onRefreshRequested)
        refreshLayout?.setRefreshHeader(LoadingHeader(attachedContext))
    }

    private fun onRefreshRequested(refreshLayout: RefreshLayout) {
        loadData()
    }

    private fun onHandicapItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The row is read from the adapter's own data list, so it is whichever list the handicap
        // or size tab last set.
        val oddsBean: OddsArray = adapter.data[position] as OddsArray
        companyId = oddsBean.company_id.toString()
        openIndexDetail()
    }

    private fun onEuroItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val oddsBean: OddsEuro = adapter.data[position] as OddsEuro
        // Throws if the row has no company id; the value is passed unchanged to the detail screen.
        companyId = oddsBean.company_id!!
        openIndexDetail()
    }

    private fun onHandicapTabClick(view: View) {
        switchOddsType(1)
    }

    private fun onEuroTabClick(view: View) {
        switchOddsType(0)
    }

    private fun onSizeTabClick(view: View) {
        switchOddsType(2)
    }

    /**
     * Each branch returns at once if its tab is already selected, so tapping the current tab
     * neither reloads nor resets the list. Otherwise it swaps the bottom adapter, updates the tab
     * highlight and the title sent to the detail screen, then shows the cached list or loads it
     * when empty.
     */
    private fun switchOddsType(selectedTab: Int) {
        when (selectedTab) {
            0 -> {
                if (oddsType == 0) return
                oddsType = 0
                title = getString(R.string.index_ball_euro)
                recycleTop.visibility = View.VISIBLE
                ll_euro.visibility = View.VISIBLE
                tvHandicap.isSelected = false
                tvEuro.isSelected = true
                tvSize.isSelected = false
                recycleView.adapter = oddsEuroAdapter
                if (euroOdds.isEmpty()) {
                    if (commonGameType) loadOddsCached(oddsType)
                    else loadOddsFromServer(oddsType)
                } else {
                    // Hides any error view left from an earlier failed load, since cached data is
                    // about to be shown.
                    setStateVisible(false)
                    oddsEuroAdapter.setList(euroOdds)
                }
                // The tie column is shown only for the common game type; the euro adapters were
                // built with the same flag.
                tvTie.visibility = if (commonGameType) View.VISIBLE else View.GONE
            }
            1 -> {
                if (oddsType == 1) return
                oddsType = 1
                title = getString(R.string.index_ball_handicap)
                tvHandicap.isSelected = true
                tvEuro.isSelected = false
                tvSize.isSelected = false
                recycleTop.visibility = View.GONE
                ll_euro.visibility = View.GONE
                recycleView.adapter = oddsAdapter
                if (handicapOdds.isEmpty()) {
                    // selectedTab equals oddsType here, both being 1.
                    if (commonGameType) loadOddsCached(selectedTab)
                    else loadOddsFromServer(selectedTab)
                } else {
                    oddsAdapter.setList(handicapOdds)
                    setStateVisible(false)
                }
            }
            2 -> {
                if (oddsType == 2) return
                oddsType = 2
                title = getString(R.string.index_ball_size)
                recycleTop.visibility = View.GONE
                ll_euro.visibility = View.GONE
                tvHandicap.isSelected = false
                tvEuro.isSelected = false
                tvSize.isSelected = true
                recycleView.adapter = oddsAdapter
                if (sizeOdds.isEmpty()) {
                    if (commonGameType) loadOddsCached(oddsType)
                    else loadOddsFromServer(oddsType)
                } else {
                    setStateVisible(false)
                    oddsAdapter.setList(sizeOdds)
                }
            }
        }
    }

    /**
     * Swaps between the list (inside the refresh layout) and the in_state view; true shows
     * in_state.
     */
    private fun setStateVisible(error: Boolean) {
        if (error) {
            refreshLayout.visibility = View.GONE
            in_state.visibility = View.VISIBLE
        } else {
            refreshLayout.visibility = View.VISIBLE
            in_state.visibility = View.GONE
        }
    }

    /**
     * Also records the visibility in the shared sFragmentVisible flag. For a game state in 1..5 on
     * a visible fragment it reloads (except on the first call) and starts a new timer; for any
     * other state, such as 0 or 6, it cancels the timer.
     */
    private fun handleVisibilityChange(toVisible: Boolean) {
        Log.i("IndexTag", "toVisible:$toVisible")
        sFragmentVisible = toVisible
        when (toVisible) {
            true -> {
                // Returns only when there are no arguments; a missing key reads as 0, which falls
                // into the cancel branch.
                val gameState = arguments?.getInt("COMPETITION_GAME_STATE") ?: return
                if (gameState in 1..5 && isVisible) {
                    if (timerStarted) {
                        loadData()
                    }
                    timerStarted = true
                    // refresh every 60 second
                    refreshTimer = RefreshTimer(this, 60 * 1000L)
                        .start()
                } else {
                    refreshTimer?.cancel()
                }
            }

            else -> {
                refreshTimer?.cancel()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so it no longer fires for a destroyed fragment.
        refreshTimer?.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Last isShow value from ShowDataViewEvent; starts true so onResume and onPause act until an
     * event says the data view is hidden.
     */
    private var dataViewShown = true

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ShowDataViewEvent?) {
        // Events are handled only while the fragment sits in LiveDetailActivity.
        if (context != null && context is LiveDetailActivity) {
            if (event == null) return
            if (isResumed) {
                // Only a change of isShow while resumed starts or stops refreshing; repeated
                // events with the same value do nothing.
                if (!dataViewShown && event.isShow) {
                    handleVisibilityChange(true)
                } else if (dataViewShown && !event.isShow) {
                    handleVisibilityChange(false)
                }
            }
            // Recorded even when not resumed, so a later onResume or onPause honours the last
            // hidden or shown state. Example: hidden while paused gives false, and the next
            // onResume starts no timer.
            dataViewShown = event.isShow
        }
    }

    override fun onPause() {
        super.onPause()
        // Skipped while the data view is hidden, since the timer was already cancelled when it was
        // hidden.
        if (dataViewShown) {
            handleVisibilityChange(false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (dataViewShown) {
            handleVisibilityChange(true)
        }
    }

    /**
     * Used when the game type flag is 1. Type 0 fetches the euro odds; any other type fetches
     * handicap (1) or size (other) odds from the same call with a type parameter.
     */
    private fun loadOddsCached(type: Int) {
        if (type == 0) {
            LiveApi.instance.getFbGameData(
                context,
                mapOf("gameId" to gameId),
                4,
                object : ResultCallback<BaseResult>(FbOddsEuroResultBean::class.java) {
                    override fun showErrorToast(errorCode: Int?, message: String?) {
                        super.showErrorToast(errorCode, message)
                        // Responses can arrive after the view is gone; returning avoids touching
                        // the synthetic view fields then.
                        if (view == null) return
                        refreshLayout.finishRefresh(false)
                        setStateVisible(true)
                    }

                    public override fun handleData(base: BaseResult) {
                        if (view == null) return
                        val bean: FbOddsEuroResultBean = base as FbOddsEuroResultBean
                        refreshLayout.finishRefresh(true)
                        setStateVisible(false)
                        val data: OddsEuroBean? = bean.data
                        if (data != null) {
                            euroTopOdds.clear()
                            // The three summary rows get fixed display labels in company_name and
                            // are added as max, min, average, skipping nulls. Example: min null
                            // gives two top rows, max then average.
                            var max: OddsEuro? = data.max_odds
                            if (max != null) {
                                max.company_name = "最高值"
                            }
                            val min: OddsEuro? = data.min_odds
                            if (min != null) {
                                min.company_name = "最低值"
                            }
                            val average: OddsEuro? = data.average_odds
                            if (average != null) {
                                average.company_name = "平均值"
                            }
                            max?.let { euroTopOdds.add(it) }
                            min?.let { euroTopOdds.add(it) }
                            average?.let { euroTopOdds.add(it) }
                            oddsEuroTopAdapter.data.clear()
                            oddsEuroTopAdapter.setList(euroTopOdds)
                            // Unlike the handicap and size branches, both euro adapters are filled
                            // even when the euro tab is not selected.
                            euroOdds = data.odds_array as MutableList<OddsEuro>
                            oddsEuroAdapter.setList(euroOdds)
                        } else {
                            setStateVisible(true)
                        }
                    }
                })
        } else {
            // A LinkedHashMap keeps the parameters in insertion order: gameId, then type.
            val params: HashMap<String, Any> = LinkedHashMap()
            params["gameId"] = gameId
            params["type"] = type
            LiveApi.instance.requestCached(
                context,
                "api/v1/fbdata/gameOdds",
                params,
                CacheMode.NO_CACHE,
                object : ResultCallback<BaseResult>(BkOddsResultBean::class.java) {
                    override fun showErrorToast(errorCode: Int?, message: String?) {
                        super.showErrorToast(errorCode, message)
                        if (view == null) return
                        Log.e("=========---->1", "onError")
                        refreshLayout.finishRefresh(false)
                        setStateVisible(true)
                    }

                    public override fun handleData(base: BaseResult) {
                        if (view == null) return
                        val bean: BkOddsResultBean = base as BkOddsResultBean
                        Log.e("=========---->1", "onSuccess")
                        refreshLayout.finishRefresh(true)
                        val data: OddsBean? = bean.data
                        if (data != null) {
                            setStateVisible(false)
                            // Any type other than 1 is stored as size odds; the type is captured
                            // from the call, not read from the current tab.
                            if (type == 1) {
                                handicapOdds.clear()
                                handicapOdds = data.odds_array as MutableList<OddsArray>
                                // The adapter is updated only if the user is still on this tab, so
                                // a late response for another tab is cached without replacing the
                                // visible list.
                                if (oddsType == 1) oddsAdapter.setList(handicapOdds)
                            } else {
                                sizeOdds.clear()
                                sizeOdds = data.odds_array as MutableList<OddsArray>
                                if (oddsType == 2) oddsAdapter.setList(sizeOdds)
                            }
                        } else {
                            setStateVisible(true)
                        }
                    }
                },
                LiveApi.ApiDomain.SCORE
            )
        }
    }

    /**
     * Used when the game type flag is not 1. It follows the same per-type flow as loadOddsCached
     * but goes through getBkGameData, with a different request kind for euro and for the other two
     * types.
     */
    private fun loadOddsFromServer(type: Int) {
        val params = mutableMapOf<String, Any>()
        if (type == 0) {
            params["gameId"] = gameId
            LiveApi.instance.getBkGameData(
                context,
                params,
                4,
                object : ResultCallback<BaseResult>(FbOddsEuroResultBean::class.java) {
                    override fun showErrorToast(errorCode: Int?, message: String?) {
                        super.showErrorToast(errorCode, message)
                        if (view == null) return
                        // Here the error view is shown before the refresh animation is closed; the
                        // outcome matches loadOddsCached.
                        setStateVisible(true)
                        refreshLayout.finishRefresh(false)
                    }

                    public override fun handleData(base: BaseResult) {
                        if (view == null) return
                        val bean: FbOddsEuroResultBean = base as FbOddsEuroResultBean
                        refreshLayout.finishRefresh(true)
                        val data: OddsEuroBean? = bean.data
                        if (data != null) {
                            setStateVisible(false)
                            euroTopOdds.clear()
                            // Same labelling and max, min, average order as in loadOddsCached.
                            val max: OddsEuro? = data.max_odds
                            if (max != null) {
                                max.company_name = "最高值"
                            }
                            val min: OddsEuro? = data.min_odds
                            if (min != null) {
                                min.company_name = "最低值"
                            }
                            val average: OddsEuro? = data.average_odds
                            if (average != null) {
                                average.company_name = "平均值"
                            }
                            max?.let { euroTopOdds.add(it) }
                            min?.let { euroTopOdds.add(it) }
                            average?.let { euroTopOdds.add(it) }
                            oddsEuroTopAdapter.data.clear()
                            oddsEuroTopAdapter.setList(euroTopOdds)
                            euroOdds = data.odds_array as MutableList<OddsEuro>
                            oddsEuroAdapter.setList(euroOdds)
                        } else {
                            setStateVisible(true)
                        }
                    }
                })
        } else {
            // gameId is set in each branch because params starts empty for both.
            params["gameId"] = gameId
            params["type"] = type
            LiveApi.instance.getBkGameData(
                context,
                params,
                5,
                object : ResultCallback<BaseResult>(BkOddsResultBean::class.java) {
                    override fun showErrorToast(errorCode: Int?, message: String?) {
                        super.showErrorToast(errorCode, message)
                        if (view == null) return
                        setStateVisible(true)
                        refreshLayout.finishRefresh(false)
                    }

                    public override fun handleData(base: BaseResult) {
                        if (view == null) return
                        val bean: BkOddsResultBean = base as BkOddsResultBean
                        refreshLayout.finishRefresh(true)
                        val data: OddsBean? = bean.data
                        if (data != null) {
                            setStateVisible(false)
                            if (type == 1) {
                                // The previous list is replaced without being cleared first; the
                                // adapter is still updated only if its tab is selected.
                                handicapOdds = data.odds_array as MutableList<OddsArray>
                                if (oddsType == 1) oddsAdapter.setList(handicapOdds)
                            } else {
                                sizeOdds = data.odds_array as MutableList<OddsArray>
                                if (oddsType == 2) oddsAdapter.setList(sizeOdds)
                            }
                        } else {
                            setStateVisible(true)
                        }
                    }
                })
        }
    }

    /**
     * Logs a statistics event, then opens the detail screen with the current tab and the company
     * chosen by the row click.
     */
    private fun openIndexDetail() {
        StatService.onEvent(this.attachedContext, "AnalysisDetails", "点击更多")
        // title is set only by switchOddsType, so before any tab switch it falls back to the
        // handicap label, matching the initial tab.
        if (title.isEmpty()) title = getString(R.string.index_ball_handicap)
        context?.let {
            AnkoInternals.internalStartActivity(
                it,
                IndexDetailActivity::class.java,
                arrayOf(
                    "COMMON_GAME_ID" to gameId,
                    "INDEX_DETAIL_TITLE" to title,
                    "COMMON_GAME_TYPE" to arguments?.get("COMMON_GAME_TYPE"),
                    "INDEX_DETAIL_COMPANY_TYPE" to oddsType,
                    "INDEX_DETAIL_COMPANY_ID" to companyId
                )
            )
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ScreenShootEvent?) {
        // Ignored while the data view is hidden or the fragment is not resumed.
        if (!dataViewShown) return
        if (!isResumed) return
        if (event == null) return
        // State 0 masks company names in the handicap/size and euro adapters, and state 2 restores
        // them; the top summary adapter is untouched, and any other state changes nothing.
        when (event.state) {
            0 -> {
                // The guards cover the case where initView has not created the adapters yet.
                if (::oddsAdapter.isInitialized) {
                    oddsAdapter.hideCompanyName = true
                    oddsAdapter.notifyDataSetChanged()
                }
                if (::oddsEuroAdapter.isInitialized) {
                    oddsEuroAdapter.maskCompanyName = true
                    oddsEuroAdapter.notifyDataSetChanged()
                }
            }
            2 -> {
                if (::oddsAdapter.isInitialized) {
                    oddsAdapter.hideCompanyName = false
                    oddsAdapter.notifyDataSetChanged()
                }
                if (::oddsEuroAdapter.isInitialized) {
                    oddsEuroAdapter.maskCompanyName = false
                    oddsEuroAdapter.notifyDataSetChanged()
                }
            }
        }
        // After masking, it waits 100 ms on the main thread and then posts state 1, which this
        // handler receives again without changing anything.
        if (event.state == 0) {
            Handler(Looper.getMainLooper())
                .postDelayed({
                    postScreenShootEvent()
                }, 100)
        }
    }

    companion object {

        /**
         * Stores the three arguments that initView and handleVisibilityChange read; commonGame 1
         * selects the common game type.
         */
        fun newInstance(commonGame: Int, gameId: Long, gameStatus: Int): IndexOddsFragment {
            return IndexOddsFragment().apply {
                arguments = Bundle().apply {
                    putInt("COMMON_GAME_TYPE", commonGame)
                    putLong("COMPETITION_FRAGMENT_GAMEID", gameId)
                    putInt("COMPETITION_GAME_STATE", gameStatus)
                }
            }
        }
        /**
         * Shared by every instance; it holds the value from whichever fragment last ran
         * handleVisibilityChange.
         */
        var sFragmentVisible = false
        fun postScreenShootEvent() {
            EventBus.getDefault().post(ScreenShootEvent(1))
        }
    }
}
