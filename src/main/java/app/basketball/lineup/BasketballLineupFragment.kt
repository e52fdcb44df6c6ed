/*
 * Shows one basketball game's home and away lineups. Each side has a vertical player list next to
 * a horizontal strip of stat columns, and tapping a column header sorts that side's players from
 * highest to lowest by that stat, then rebuilds the columns. initView must run before loadData,
 * because it creates the four adapters that the load callback fills. newInstance stores the game
 * id and BallInfoBean in the arguments, where loadData and onClick read them back. A successful
 * load keeps the lineup in lineupData, and the share button passes it to a dialog together with
 * the BallInfoBean.
 */
package app.basketball.lineup

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.util.KeyAccessChecker
import app.live.util.LiveApi
import app.live.util.ActivityJumpGuard
import app.live.util.ResultCallback
import app.competition.adapter.BkPlayerAdapter
import app.competition.adapter.ScoreGroupAdapter
import app.ui.dialog.BasketballShareDialog
import app.ui.dialog.PlayerDetailDialog
import base.BaseFragment
import com.baidu.mobstat.StatService
import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.activity.competitiondetails.bean.BkLineupBean
import com.evrobex.mitebex.model.BkLineupResult
import com.evrobex.mitebex.activity.competitiondetails.bean.BkPlayerBean
import com.evrobex.mitebex.view.RecyclerViewAtViewPager2
import com.evrobex.mitebex.widgets.LoadingHeader
import com.evrobex.mitebex.widgets.StateView

/**
 * Only the share text is registered with this listener, in initView, so onClick handles only that
 * view.
 */
class BasketballLineupFragment : BaseFragment(2131493044), View.OnClickListener {
    /**
     * Stays null until a load returns at least one player on either side, and onClick opens no
     * share dialog while it is null. A later empty result does not clear it, so the last good
     * lineup can still be shared.
     */
    var lineupData: BkLineupBean? = null
    /**
     * All four adapters are assigned in initView and then reused for every load. The load callback
     * and sortAndRefresh fill them in place rather than creating new ones.
     */
    lateinit var homePlayerAdapter: BkPlayerAdapter
    lateinit var homeScoreAdapter: ScoreGroupAdapter
    lateinit var awayPlayerAdapter: BkPlayerAdapter
    lateinit var awayScoreAdapter: ScoreGroupAdapter
    
    companion object {
        @JvmStatic
        fun newInstance(gameId: Long, ballInfoBean: BallInfoBean): BasketballLineupFragment {
            val fragment = BasketballLineupFragment()
            val args = Bundle()
            // These argument keys must match the strings read in initView, loadData and onClick. A
            // missing game id reads back as 0 in loadData.
            args.putLong("COMPETITION_FRAGMENT_GAMEID", gameId)
            args.putParcelable("COMPETITION_FRAGMENT_BALLINFOBEAN", ballInfoBean)
            fragment.arguments = args
            return fragment
        }
    }
    
    override fun initView() {
        val ballInfoBean: BallInfoBean? = arguments?.getParcelable<BallInfoBean>("COMPETITION_FRAGMENT_BALLINFOBEAN")
        
        // The flag is read from MMKV only once and then reused from KeyAccessChecker, so the !!
        // below holds after the first call.
        if (KeyAccessChecker.exKeyFlag == null) {
            KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                .decodeBool("is_ex_key", false)
        }
        // A true flag hides the share text and a false flag shows it.
        val showAd = KeyAccessChecker.exKeyFlag!!
        
        requireView().findViewById<TextView>(R.id.tvShareLineup)!!.visibility = if (showAd) View.GONE else View.VISIBLE
        
        // Logos are set only when the BallInfoBean argument is present and
        // KeyAccessChecker.isAllowedCode5001() passes. Otherwise both logo views keep what the
        // layout gives them.
        if (ballInfoBean != null && KeyAccessChecker.isAllowedCode5001()) {
            // Load home team logo as a thumbnail
            requireView().findViewById<SimpleDraweeView>(R.id.sdvLineupHomeTeamLogo)?.let { mHomeTeamLogo ->
                val homeTeamLogo = ballInfoBean.home_team_logo
                // Both sizes are fixed at 96, so the else branch runs only when the logo value is
                // null, and setImageURI then receives null.
                val thumbWidth: Int? = 96
                val thumbHeight: Int? = 96
                
                if (homeTeamLogo != null && thumbWidth != null && thumbHeight != null 
                    && thumbWidth > 0 && thumbHeight > 0) {
                    // For a logo value L, the loaded URI is L followed by
                    // ?imageMogr2/thumbnail/96x96.
                    val thumbnailUrl = "$homeTeamLogo?imageMogr2/thumbnail/${thumbWidth}x$thumbHeight"
                    mHomeTeamLogo.setImageURI(thumbnailUrl)
                } else {
                    mHomeTeamLogo.setImageURI(homeTeamLogo)
                }
            }
            
            // Load away team logo as a thumbnail
            requireView().findViewById<SimpleDraweeView>(R.id.sdvLineupAwayTeamLogo)?.let { mAwayTeamLogo ->
                val awayTeamLogo = ballInfoBean.away_team_logo
                // Same thumbnail rule as the home logo, applied to away_team_logo.
                val thumbWidth: Int? = 96
                val thumbHeight: Int? = 96
                
                if (awayTeamLogo != null && thumbWidth != null && thumbHeight != null 
                    && thumbWidth > 0 && thumbHeight > 0) {
                    val thumbnailUrl = "$awayTeamLogo?imageMogr2/thumbnail/${thumbWidth}x$thumbHeight"
                    mAwayTeamLogo.setImageURI(thumbnailUrl)
                } else {
                    mAwayTeamLogo.setImageURI(awayTeamLogo)
                }
            }
        }
        
        // Setup home team lists
        homePlayerAdapter = BkPlayerAdapter()
        homeScoreAdapter = ScoreGroupAdapter()
        // Each team's player list and score strip share one setupLists call, so a tap on that
        // team's header sorts only that team's players.
        setupLists(
            playerRv = requireView().findViewById<RecyclerView>(R.id.rvLineupHomePlayers),
            scoreRv = requireView().findViewById<RecyclerViewAtViewPager2>(R.id.rvLineupHomeScores),
            playerAdapter = homePlayerAdapter,
            scoreAdapter = homeScoreAdapter
        )
        
        // Setup away team lists
        awayPlayerAdapter = BkPlayerAdapter()
        awayScoreAdapter = ScoreGroupAdapter()
        setupLists(
            playerRv = requireView().findViewById<RecyclerView>(R.id.rvLineupAwayPlayers),
            scoreRv = requireView().findViewById<RecyclerViewAtViewPager2>(R.id.rvLineupAwayScores),
            playerAdapter = awayPlayerAdapter,
            scoreAdapter = awayScoreAdapter
        )
        
        // Setup click listeners
        requireView().findViewById<TextView>(R.id.tvShareLineup)?.setOnClickListener(this)
        
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            // Every pull-down reloads the whole lineup through loadData.
            setOnRefreshListener { loadData() }
            setRefreshHeader(LoadingHeader(this@BasketballLineupFragment.attachedContext))
        }
        
        // While the holder reports its empty state, the title row and both team blocks are hidden,
        // and they reappear when it leaves that state. Views are looked up through view?, so a
        // callback that arrives after the view is gone changes nothing.
        requireView().findViewById<StateView>(R.id.vsEmptyContentHolder)?.let { stateView ->
            stateView.onStateChangedListener = { isEmptyState ->
                val visibility = if (isEmptyState) View.GONE else View.VISIBLE
                view?.findViewById<RelativeLayout>(R.id.rlLineupTitle)?.visibility = visibility
                view?.findViewById<ConstraintLayout>(R.id.llLineupHomeTeam)?.visibility = visibility
                view?.findViewById<ConstraintLayout>(R.id.llLineupAwayTeam)?.visibility = visibility
            }
        }
        
        requireView().findViewById<StateView>(R.id.vsEmptyContentHolder)?.let { stateView ->
            stateView.setOnRetryClick {
                // Retry does not call loadData directly. It starts the refresh layout's auto
                // refresh, whose listener set above performs the load and shows the loading
                // header.
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
            }
        }
    }
    
    override fun loadData() {
        // If there are no arguments or no stored id, the request is sent with gameId 0.
        val gameId = arguments?.getLong("COMPETITION_FRAGMENT_GAMEID") ?: 0L
        
        val params = mapOf("gameId" to gameId)
        
        LiveApi.instance.getBkGameData(context, params, 2, object : ResultCallback<BkLineupResult>(BkLineupResult::class.java) {
            override fun onResult(result: BkLineupResult?) {
                // A null result is dropped here and never reaches handleData.
                if (result != null) {
                    handleData(result)
                }
            }
            
            override fun handleData(result: BkLineupResult) {
                val lineupBean = result.data
                
                // The data counts as present if either side has at least one player. For example,
                // an empty home list with five away players still fills all four adapters, and the
                // home side then shows no rows.
                if (lineupBean != null && (!lineupBean.homePlayerList.isNullOrEmpty() || !lineupBean.awayPlayerList.isNullOrEmpty())) {
                    lineupData = lineupBean
                    
                    homePlayerAdapter.setNewData(lineupBean.homePlayerList)
                    awayPlayerAdapter.setNewData(lineupBean.awayPlayerList)
                    
                    // These sections follow the server's player order. sortAndRefresh below
                    // rebuilds them after sorting, so the columns end up matching the sorted rows.
                    homeScoreAdapter.setNewData(buildScoreSections(lineupBean.homePlayerList))
                    awayScoreAdapter.setNewData(buildScoreSections(lineupBean.awayPlayerList))
                    
                    // Set item click listeners for player details
                    homePlayerAdapter.setOnItemClickListener { adapter, view, position ->
                        val player = adapter.data[position] as BkPlayerBean
                        val fragment = PlayerDetailDialog()
                        val bundle = Bundle()
                        bundle.putSerializable("player_msg_param", player)
                        fragment.arguments = bundle
                        fragment.show(childFragmentManager, "basketball_fragment")
                    }
                    
                    awayPlayerAdapter.setOnItemClickListener { adapter, view, position ->
                        val player = adapter.data[position] as BkPlayerBean
                        val fragment = PlayerDetailDialog()
                        val bundle = Bundle()
                        bundle.putSerializable("player_msg_param", player)
                        fragment.arguments = bundle
                        fragment.show(childFragmentManager, "basketball_fragment")
                    }
                    
                    // Default sort by the first column (play time)
                    sortAndRefresh(homePlayerAdapter, homeScoreAdapter, 0)
                    // Column 0 is the playtime section, and sorting on it also marks it as the
                    // selected header for each team.
                    sortAndRefresh(awayPlayerAdapter, awayScoreAdapter, 0)
                    
                    view?.findViewById<StateView>(R.id.vsEmptyContentHolder)?.hide()
                } else {
                    view?.findViewById<StateView>(R.id.vsEmptyContentHolder)?.showWithIcon()
                }
                
                // This runs for both the filled and the empty outcome, so the refresh indicator
                // stops with success either way.
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(true)
            }
            
            override fun showErrorToast(code: Int?, message: String?) {
                // On an error the holder shows its error state and the refresh ends as failed. The
                // adapters keep the rows from the last successful load.
                super.showErrorToast(code, message)
                view?.findViewById<StateView>(R.id.vsEmptyContentHolder)?.showError()
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
            }
        })
    }
    
    override fun onClick(v: View?) {
        if (v == null) return
        // Ignore repeated clicks on the same view within one second
        val currentTimeMillis = System.currentTimeMillis()
        // The last view id and time are shared through ActivityJumpGuard, so a click on another view
        // resets the window. On the same view, clicks at 0 ms and 800 ms keep only the first; a
        // second click at 1000 ms or later is accepted.
        if (ActivityJumpGuard.lastViewId == v.id && currentTimeMillis - ActivityJumpGuard.lastClickTime < 1000L) return
        ActivityJumpGuard.lastViewId = v.id
        ActivityJumpGuard.lastClickTime = currentTimeMillis
        
        if (v.id == R.id.tvShareLineup) {
            // The statistics event is sent for every click that passes the one-second guard, even
            // when no dialog opens below.
            StatService.onEvent(attachedContext, "LineupShare", "阵容-分享")
            
            val ballInfoBean: BallInfoBean? = arguments?.getParcelable<BallInfoBean>("COMPETITION_FRAGMENT_BALLINFOBEAN")
            
            // The dialog opens only after a load has stored lineupData and while the BallInfoBean
            // argument is present.
            if (lineupData != null && ballInfoBean != null) {
                val fragment = BasketballShareDialog()
                val params = Bundle()
                params.putSerializable("bk_lineup_param", lineupData)
                params.putParcelable("bk_info_param", ballInfoBean)
                fragment.arguments = params
                fragment.show(childFragmentManager, "bk_shared_dialog_fragment")
            }
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    /**
     * Setup player and score lists
     */
    fun setupLists(
        playerRv: RecyclerView?,
        scoreRv: RecyclerView?,
        playerAdapter: BkPlayerAdapter,
        scoreAdapter: ScoreGroupAdapter
    ) {
        // Player rows scroll vertically and score sections scroll horizontally. Each section is
        // one stat column whose values line up row by row with the players.
        playerRv?.layoutManager = LinearLayoutManager(context)
        playerRv?.adapter = playerAdapter
        
        scoreRv?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        scoreRv?.adapter = scoreAdapter
        
        // position is the tapped column's index in buildScoreSections order, and the when in
        // sortAndRefresh uses the same indexes. For example, tapping index 2 sorts by offensive
        // plus defensive rebounds.
        scoreAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.scoreCompetitionTitle) {
                sortAndRefresh(playerAdapter, scoreAdapter, position)
            }
        }
    }
    
    /**
     * Build score section list from player data
     */
    fun buildScoreSections(playerList: List<BkPlayerBean>): MutableList<ScoreGroupAdapter.Entity> {
        // Sixteen sections are added in a fixed order: playtime, score, total rebounds, assist,
        // steal, block, turnover, shoot, shot rate, three-point hits, three-point rate, free
        // throws, free-throw rate, offensive rebounds, defensive rebounds and foul. sortAndRefresh
        // relies on exactly this order for its column numbers.
        val list: MutableList<ScoreGroupAdapter.Entity> = ArrayList()
        
        addScoreSection(list, playerList, 2131821024) { it.playtime }
        addScoreSection(list, playerList, 2131821018) { it.score }
        // The section shows the sum of both rebound counts. For example, 4 defensive and 2
        // offensive rebounds give "6".
        addScoreSection(list, playerList, 2131821005) { "${it.defensiveRebound + it.offensiveRebound}" }
        addScoreSection(list, playerList, 2131821003) { it.assist }
        addScoreSection(list, playerList, 2131821021) { it.steal }
        addScoreSection(list, playerList, 2131821006) { it.block }
        addScoreSection(list, playerList, 2131821025) { it.turnover }
        addScoreSection(list, playerList, 2131821019) { it.shoot }
        // A null rate is shown as 0%. For example, null gives "0%" and 45 gives "45%".
        addScoreSection(list, playerList, 2131821020) { "${it.shootHitRate ?: 0}%" }
        addScoreSection(list, playerList, 2131821023) { it.threePointHit }
        addScoreSection(list, playerList, 2131821022) { "${it.threePointHitRate ?: 0}%" }
        addScoreSection(list, playerList, 2131821011) { it.freeThrowShoot }
        addScoreSection(list, playerList, 2131821010) { "${it.freeThrowHitRate ?: 0}%" }
        addScoreSection(list, playerList, 2131821013) { "${it.offensiveRebound ?: 0}" }
        addScoreSection(list, playerList, 2131821007) { "${it.defensiveRebound ?: 0}" }
        addScoreSection(list, playerList, 2131821009) { it.foul }
        
        return list
    }
    
    /**
     * Add a score section entity to the list
     */
    fun addScoreSection(
        list: MutableList<ScoreGroupAdapter.Entity>,
        playerList: List<BkPlayerBean>,
        titleRes: Int,
        selector: (BkPlayerBean) -> String
    ) {
        // One value per player, in the list's current order, so value i belongs to player row i.
        val values: MutableList<String> = ArrayList<String>()
        for (player in playerList) {
            values.add(selector(player))
        }
        val title = resources.getString(titleRes)
        // Every new section starts unselected, and sortAndRefresh sets the selected flag
        // afterwards.
        list.add(ScoreGroupAdapter.Entity(title, false, values))
    }
    
    /**
     * Sort and refresh the lists based on selected column
     */
    fun sortAndRefresh(
        playerAdapter: BkPlayerAdapter,
        scoreAdapter: ScoreGroupAdapter,
        column: Int
    ) {
        try {
            // Sorting works in place on the adapter's own list, so the new order is what the
            // player click listeners later read by position.
            val playerList = playerAdapter.data
            if (playerList != null) {
                try {
                    // Each column number maps to the same stat as the section at that index, and
                    // every comparison puts the larger value first.
                    playerList.sortWith(Comparator<BkPlayerBean> { player1, player2 ->
                        when (column) {
                            0 -> compareStrings(player1.playtime, player2.playtime)
                            1 -> compareStrings(player1.score, player2.score)
                            // Null rebound counts are treated as 0 here. For example, 3 plus null
                            // gives 3, and 2 plus 2 gives 4, so the second player sorts first.
                            2 -> compareIntegers(
                                (player1.offensiveRebound ?: 0) + (player1.defensiveRebound ?: 0),
                                (player2.offensiveRebound ?: 0) + (player2.defensiveRebound ?: 0)
                            )
                            3 -> compareStrings(player1.assist, player2.assist)
                            4 -> compareStrings(player1.steal, player2.steal)
                            5 -> compareStrings(player1.block, player2.block)
                            6 -> compareStrings(player1.turnover, player2.turnover)
                            7 -> compareStrings(player1.shoot, player2.shoot)
                            8 -> compareIntegers(player1.shootHitRate, player2.shootHitRate)
                            9 -> compareStrings(player1.threePointHit, player2.threePointHit)
                            10 -> compareIntegers(player1.threePointHitRate, player2.threePointHitRate)
                            11 -> compareStrings(player1.freeThrowShoot, player2.freeThrowShoot)
                            12 -> compareIntegers(player1.freeThrowHitRate, player2.freeThrowHitRate)
                            13 -> compareIntegers(player1.offensiveRebound, player2.offensiveRebound)
                            14 -> compareIntegers(player1.defensiveRebound, player2.defensiveRebound)
                            else -> compareStrings(player1.foul, player2.foul)
                        }
                    })
                } catch (e: Exception) {
                    // If a comparison throws, it is caught here, and the list is still pushed to
                    // both adapters below in whatever order sortWith left it.
                    e.printStackTrace()
                }
            }
            
            playerAdapter.setNewData(playerList)
            // The sections are rebuilt from the sorted list so each column's values follow the new
            // row order.
            scoreAdapter.setNewData(buildScoreSections(playerList!!))
            
            // Mark selected column
            val itemCount = scoreAdapter.itemCount
            // Only the section at the sorted column is flagged. For example, column 3 marks the
            // assist header and clears all the others.
            for (i in 0 until itemCount) {
                val entity = scoreAdapter.getItem(i) as ScoreGroupAdapter.Entity
                entity.isSelected = (i == column)
            }
            // The flags are changed on the entities after setNewData, so this full refresh is
            // needed for the headers to show the new selection.
            scoreAdapter.notifyDataSetChanged()
            
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    /**
     * Compare two strings numerically, larger values first
     */
    fun compareStrings(str1: String?, str2: String?): Int {
        // A null on either side counts as equal. Otherwise both strings are parsed as integers, so
        // "12" against "7" returns -1 and places "12" first, where plain text order would put "7"
        // first. Text that parseInt cannot read throws NumberFormatException, which the catch in
        // sortAndRefresh handles.
        if (str1 == null || str2 == null) return 0
        return when {
            Integer.parseInt(str1) > Integer.parseInt(str2) -> -1
            Integer.parseInt(str1) < Integer.parseInt(str2) -> 1
            else -> 0
        }
    }
    
    /**
     * Compare two integers, larger values first
     */
    fun compareIntegers(int1: Int?, int2: Int?): Int {
        // A null on either side counts as equal. Otherwise the larger value returns -1 and sorts
        // first, so 60 against 45 returns -1.
        if (int1 == null || int2 == null) return 0
        return when {
            int1 > int2 -> -1
            int1 < int2 -> 1
            else -> 0
        }
    }
}
