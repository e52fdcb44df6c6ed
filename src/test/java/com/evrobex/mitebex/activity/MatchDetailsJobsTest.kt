/*
 * Exercises the match details screen and the team and player pages reached from it, against the
 * local API server. openMatch calls CompetitionDetailsActivity.start and builds the screen from
 * the intent that call queued, waiting until the tab pager has its adapter; show then moves the
 * pager to the tab of a given fragment class and waits for it to resume. Screens opened by taps
 * are picked up with started, which also checks their class. Tests compare headers, tab order,
 * adapter data and server-driven updates, polling with AppServer.runUntil wherever data arrives
 * asynchronously.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import androidx.fragment.app.Fragment
import app.basketball.lineup.AnalysisFragment
import app.basketball.lineup.BasketballAnalysisFragment
import app.basketball.lineup.BasketballCompetitionFragment
import app.basketball.lineup.BasketballLineupFragment
import app.basketball.lineup.IndexOddsFragment
import app.basketball.lineup.LineupFragment
import app.live.handlers.teamdetail.TeamScheduleFragment
import app.live.util.ActivityJumpGuard
import app.live.util.ChatImManager
import app.live.util.UserSession
import app.score.adapter.FragmentListAdapter
import app.ui.dialog.PlayerDetailDialog
import app.ui.dialog.PlayerDetailFragment
import app.ui.dialog.ShareBitmapDialog
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.IndexDetailActivity
import com.evrobex.mitebex.activity.competitiondetails.fragment.MatchFootBallFragment
import com.evrobex.mitebex.activity.teamdetail.BasketBallPlayerDetailsActivity
import com.evrobex.mitebex.activity.teamdetail.FootBallPlayerDetailsActivity
import com.evrobex.mitebex.activity.teamdetail.FootBallTeamDetailActivity
import com.evrobex.mitebex.dialog.ShareMatchDialogFragment
import com.evrobex.mitebex.widgets.BoldBadgePagerTitleView
import com.evrobex.mitebex.widgets.FootballFieldView
import com.evrobex.mitebex.widgets.FootballPlayerView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import localserver.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Match details, team pages and player pages against the local server and the IM stand-in. */
@RunWith(RobolectricTestRunner::class)
class MatchDetailsJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        // The server is started and any saved user cleared, so tests run logged out unless they
        // call logIn themselves.
        AppServer.start()
        UserSession.instance.saveUserInfo(null)
    }

    /** The match as the match tab opens it (LiveDetailActivity.start hands a match without a room to the details screen). */
    private fun openMatch(id: Long, type: Int): CompetitionDetailsActivity {
        // The bare Activity exists only to call start; the intent it queues is popped on the next
        // line.
        CompetitionDetailsActivity.start(Robolectric.buildActivity(android.app.Activity::class.java).setup().get(), id, type, null)
        val act = Robolectric.buildActivity(CompetitionDetailsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertTrue(AppServer.runUntil { act.findViewById<ViewPager2>(R.id.viewPager)?.adapter != null })
        return act
    }

    /**
     * Non-null lookups: a missing view fails here at the !! rather than later.
     */
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> android.app.Activity.find(id: Int): T = findViewById<T>(id)!!
    private fun text(v: View?, id: Int) = v!!.find<TextView>(id).text.toString()
    /**
     * The details' pages as its FragmentListAdapter holds them, in tab order.
     */
    private fun tabs(act: CompetitionDetailsActivity) = (act.find<ViewPager2>(R.id.viewPager).adapter as FragmentListAdapter).fragments

    /** Swipes the details to its tab of class T and returns it once it is shown. */
    private inline fun <reified T : Fragment> show(act: CompetitionDetailsActivity): T {
        // Exactly one tab of class T must exist; its index in the list is its pager position.
        val page = tabs(act).filterIsInstance<T>().single()
        act.find<ViewPager2>(R.id.viewPager).currentItem = tabs(act).indexOf(page)
        assertTrue(AppServer.runUntil { page.isResumed })
        return page
    }

    /**
     * Pops the next started intent, fails if it targets another class, and builds that activity
     * from it.
     */
    private fun <T : android.app.Activity> started(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    private fun RecyclerView.clickRow(i: Int, id: Int? = null) {
        // Laid out in a 1080x1920 box so holders exist; the row itself is tapped, or the child
        // with the given id when one is passed.
        measure(0, 0); layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(i)!!.itemView.let { if (id == null) it else it.find<View>(id) }.performClick()
    }

    @Test
    fun footballMatchShowsItsHeaderTabsAndFollowsTheScoreFeed() {
        // Type 1 is used for football matches and 2 for basketball throughout these tests.
        val act = openMatch(3001, 1)
        assertEquals("曼城" to "阿森纳", text(act.window.decorView, R.id.tvHomeTeamName) to text(act.window.decorView, R.id.tvAwayTeamName))
        assertEquals("1" to "0", text(act.window.decorView, R.id.tvHomeScore) to text(act.window.decorView, R.id.tvAwayScore))
        assertEquals("英超   第20轮", text(act.window.decorView, R.id.tvTitle))
        val pages = tabs(act)
        // Football details open on the match page, then the lineup, with the odds last.
        assertTrue(pages[0] is MatchFootBallFragment && pages[1] is LineupFragment && pages.last() is IndexOddsFragment)
        // the match's animation: its button shows and its page loads from the address the server's replace list gives
        val animation = pages[0].requireView().find<android.view.ViewGroup>(R.id.animation)
        // The animation WebView is added as the box's last child once the server's data arrives;
        // its last loaded URL is fetched and must contain the match line.
        assertTrue(AppServer.runUntil { animation.childCount > 0 && animation.getChildAt(animation.childCount - 1) is WebView })
        assertEquals(View.VISIBLE, pages[0].requireView().find<View>(R.id.btnAnimation).visibility)
        assertTrue(java.net.URL(shadowOf(animation.getChildAt(animation.childCount - 1) as WebView).lastLoadedUrl).readText().contains("曼城 1-0 阿森纳"))

        // Once the screen has joined score_room, a score change on the server must reach the
        // header without reopening the screen.
        assertTrue(AppServer.runUntil { ChatImManager.joinedMap.containsKey("score_room") })
        LocalApiServer.changeMatch(3001, "score" to "2-0")
        assertTrue(AppServer.runUntil { text(act.window.decorView, R.id.tvHomeScore) == "2" })
    }

    @Test
    fun basketballMatchTakesTheBasketballPages() {
        val act = openMatch(4001, 2)
        assertEquals("湖人", text(act.window.decorView, R.id.tvHomeTeamName))
        assertEquals("56" to "60", text(act.window.decorView, R.id.tvHomeScore) to text(act.window.decorView, R.id.tvAwayScore)) // the lists' score
        // The half score is shown in parentheses.
        assertEquals("(56-60)", text(act.window.decorView, R.id.tvHalfScore))
        val pages = tabs(act)
        assertTrue(pages[0] is BasketballCompetitionFragment && pages[1] is BasketballLineupFragment)
    }

    @Test
    fun aMatchOfTheListsBeyondTheFirstFourOpensWithItsHeaderAndTabs() {
        val act = openMatch(3004, 1)
        assertEquals("拜仁" to "多特蒙德", text(act.window.decorView, R.id.tvHomeTeamName) to text(act.window.decorView, R.id.tvAwayTeamName))
        assertTrue(tabs(act)[0] is MatchFootBallFragment && tabs(act).last() is IndexOddsFragment)
    }

    @Test
    fun oddsOfAFootballAndABasketballMatchListTheCompaniesAndTheirHistory() {
        // Each match with the odds companies it should list: two for the football match, one for
        // the basketball match.
        for ((id, type, companies) in listOf(Triple(3001L, 1, listOf("皇冠", "澳门")), Triple(4001L, 2, listOf("皇冠")))) {
            ActivityJumpGuard.lastStartTime = 0L // the app drops a second start of the same screen within 2 s
            val odds = show<IndexOddsFragment>(openMatch(id, type))
            assertTrue(AppServer.runUntil { odds.oddsAdapter.data.map { it.company_name } == companies })
            odds.requireView().find<RecyclerView>(R.id.recycleView).clickRow(1) // under the header
            val history = started(IndexDetailActivity::class.java)
            // The history screen lists the same companies and has rows on its right side.
            assertTrue(AppServer.runUntil { history.leftAdapter.data.map { it.company_name } == companies && history.rightAdapter.data.isNotEmpty() })
        }
    }

    @Test
    fun footballAnalysisShowsTheTableMeetingsAndInjuries() {
        val analysis = show<AnalysisFragment>(openMatch(3001, 1))
        // Two meetings must load before the injuries and the table figure are read.
        assertTrue(AppServer.runUntil { analysis.raceMsgAdapter.data.size == 2 })
        assertEquals(listOf("罗德里"), analysis.homeInjuredAdapter.data.map { it.player_name })
        assertEquals("2/0/0", text(analysis.view, R.id.tvHomeTeamWin))
    }

    @Test
    fun basketballLivePageLineupAndAnalysisFill() {
        val act = openMatch(4001, 2)
        val live = show<BasketballCompetitionFragment>(act)
        assertTrue(AppServer.runUntil { live.countAdapter.data.size == 5 })
        // First-quarter and total scores for home and away.
        assertEquals(listOf("28", "31", "56", "60"), listOf(R.id.tvHome_1, R.id.tvAway_1, R.id.tvHome_All, R.id.tvAway_All).map { text(live.view, it) })
        val lineup = show<BasketballLineupFragment>(act)
        assertTrue(AppServer.runUntil { lineup.homePlayerAdapter.data.map { it.playerChs } == listOf("詹姆斯", "戴维斯") })
        assertEquals(listOf("库里"), lineup.awayPlayerAdapter.data.map { it.playerChs })
        val analysis = show<BasketballAnalysisFragment>(act)
        assertTrue(AppServer.runUntil { analysis.homeAdapter.data.size == 2 })
        assertEquals("2/0", text(analysis.view, R.id.tvHomeTeamWin))
        // in the home team's results its own name takes the result's colour, here at home against 勇士
        val results = analysis.requireView().find<RecyclerView>(R.id.rvHome).apply { measure(0, 0); layout(0, 0, 1080, 1920) }
        // Row 1 is the home game against 勇士.
        assertEquals(Color.parseColor("#EC0808"), results.findViewHolderForAdapterPosition(1)!!.itemView.find<TextView>(R.id.tv_home_name).currentTextColor)
    }

    @Test
    fun shareCardCarriesTheAnchorOfTheMatchsRoom() {
        val act = openMatch(3001, 1)
        act.find<View>(R.id.ivShare).performClick()
        assertTrue(AppServer.runUntil { act.supportFragmentManager.findFragmentByTag("share_fragment") != null })
        val card = act.supportFragmentManager.findFragmentByTag("share_fragment") as ShareMatchDialogFragment
        val bean = card.requireArguments().getSerializable("share_param") as ShareMatchDialogFragment.ShareMatchBean
        // The share dialog's arguments carry the anchor of the room tied to the match and both
        // team names.
        assertEquals(listOf("绿茵解说阿杰", "曼城", "阿森纳"), listOf(bean.anchorName, bean.homeName, bean.awayName))
    }

    @Test
    fun oddsHistoryFollowsThePickedCompany() {
        // Opened directly on the European odds of company "8", which the left list must show
        // selected at position 1 of its 3 entries.
        val intent = Intent(app, IndexDetailActivity::class.java).putExtra("COMMON_GAME_ID", 3001L).putExtra("COMMON_GAME_TYPE", 1)
            .putExtra("INDEX_DETAIL_COMPANY_TYPE", 0).putExtra("INDEX_DETAIL_COMPANY_ID", "8").putExtra("INDEX_DETAIL_TITLE", "欧指")
        val act = Robolectric.buildActivity(IndexDetailActivity::class.java, intent).setup().get()
        assertTrue(AppServer.runUntil { act.leftAdapter.data.size == 3 && act.rightEuroAdapter.data.isNotEmpty() })
        assertEquals(1, act.leftAdapter.selectedPosition)
        assertEquals(listOf("1.80", "1.90"), act.rightEuroAdapter.data.map { it.home }) // latest first
        // Picking row 0 reloads the right list with that company's history while the left list
        // keeps its three entries.
        act.find<RecyclerView>(R.id.recycleLeft).clickRow(0)
        assertTrue(AppServer.runUntil { act.rightEuroAdapter.data.map { it.home } == listOf("1.75", "1.85") })
        assertEquals(3, act.leftAdapter.data.size)
    }

    @Test
    fun teamPageFromTheMatchShowsItsSquadScheduleAndReservesAMatch() {
        // Reserving a match needs a session, so this test logs in.
        AppServer.logIn()
        openMatch(3001, 1).find<View>(R.id.sdvHomeIcon).performClick()
        val team = started(FootBallTeamDetailActivity::class.java)
        // The team page has five pages, indexed 0 to 4 below.
        assertTrue(AppServer.runUntil { team.fragments.size == 5 })
        assertEquals("曼城", text(team.window.decorView, R.id.tvZh))

        val pager = team.find<ViewPager2>(R.id.viewPager2)
        pager.currentItem = 2
        val schedule = team.fragments[2] as TeamScheduleFragment
        assertTrue(AppServer.runUntil { schedule.isAdded && schedule.mAdapter.data.isNotEmpty() })
        AppServer.runUntil(stepMs = 50, timeoutMs = 1000) { false } // lets a pending reload of the schedule land first
        // The group is found by the match it holds, so match 3009 is reached whatever the group's
        // index.
        val group = schedule.mAdapter.data.indexOfFirst { g -> g.lists!!.any { it.matchId == 3009L } }
        val groups = schedule.requireView().find<RecyclerView>(R.id.recyclerView)
        // The outer list is laid out so the group's holder exists; its inner match list then gets
        // a tap on the reserve icon of match 3009's row.
        groups.measure(0, 0); groups.layout(0, 0, 1080, 1920)
        val matches = groups.findViewHolderForAdapterPosition(group)!!.itemView.find<RecyclerView>(R.id.rvMatchList)
        matches.clickRow(schedule.mAdapter.data[group].lists!!.indexOfFirst { it.matchId == 3009L }, R.id.iv_reserve)
        // The reservation shows as scheduleReserves on that match's data.
        assertTrue(AppServer.runUntil { schedule.mAdapter.data[group].lists!!.first { it.matchId == 3009L }.scheduleReserves == true })

        pager.currentItem = 3
        // Named in full because the imported LineupFragment is the match details' lineup tab, not
        // the team's squad page.
        val squad = team.fragments[3] as app.live.handlers.teamdetail.LineupFragment
        assertTrue(AppServer.runUntil { squad.isAdded && squad.adapter?.data?.size == 2 })
        squad.requireView().find<RecyclerView>(R.id.recyclerView).clickRow(0)
        val player = started(FootBallPlayerDetailsActivity::class.java)
        assertTrue(AppServer.runUntil { player.mAdapter.data.size == 1 })
        assertEquals("哈兰德", text(player.window.decorView, R.id.tvNameChs))

        // the team's videos: a tap on one opens its detail
        pager.currentItem = 4
        assertTrue(AppServer.runUntil { team.fragments[4].view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 1 })
        team.fragments[4].requireView().find<RecyclerView>(R.id.recyclerView).clickRow(0)
        // The video's id reaches the detail screen under video_id_key.
        assertEquals(5001L, started(VideoDetailActivity::class.java).intent.getLongExtra("video_id_key", 0))
    }

    @Test
    fun basketballPlayerDialogOpensThePlayerPage() {
        val lineup = show<BasketballLineupFragment>(openMatch(4001, 2))
        assertTrue(AppServer.runUntil { lineup.homePlayerAdapter.data.isNotEmpty() })
        fun dialog() = lineup.childFragmentManager.findFragmentByTag("basketball_fragment") as PlayerDetailDialog?
        // 戴维斯 took no three-pointers: his shooting rows are all there still
        lineup.requireView().find<RecyclerView>(R.id.rvLineupHomePlayers).clickRow(1)
        // The dialog's first shooting list must hold 4 rows.
        assertTrue(AppServer.runUntil { dialog()?.view?.findViewById<RecyclerView>(R.id.rvPlayer1)?.adapter?.itemCount == 4 })
        // Closed before another player's row is tapped.
        dialog()!!.dismiss()
        lineup.requireView().find<RecyclerView>(R.id.rvLineupHomePlayers).clickRow(0)
        assertTrue(AppServer.runUntil { dialog()?.view != null })
        dialog()!!.requireView().find<View>(R.id.sdvPlayerAvatar).performClick()
        val player = started(BasketBallPlayerDetailsActivity::class.java)
        // The basketball player page lists five items.
        assertTrue(AppServer.runUntil { player.mAdapter.data.size == 5 })
        assertEquals("詹姆斯", text(player.window.decorView, R.id.tvNameChs))
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // 1080x1920
    fun lineupTabOnAPhoneScreenSharesAnImageOfTheField() {
        val act = openMatch(3001, 1)
        // Tab 1 is reached by tapping its title in the indicator, as a user would, not by setting
        // the pager.
        val title = (act.find<MagicIndicator>(R.id.miTabs).navigator as CommonNavigator).getPagerTitleView(1) as BoldBadgePagerTitleView
        (title.innerPagerTitleView as View).performClick()
        val lineup = tabs(act)[1] as LineupFragment
        // Waits until the pager shows tab 1 and the field has a height, since players are placed
        // only after that.
        assertTrue(AppServer.runUntil(stepMs = 50) { act.find<ViewPager2>(R.id.viewPager).currentItem == 1 && lineup.view?.findViewById<View>(R.id.ffvLineupFiled)?.height ?: 0 > 0 })
        // eleven a side on the pitch in their formations, the best rating marked; a tap opens his detail
        val field = lineup.requireView().find<FootballFieldView>(R.id.ffvLineupFiled)
        // A function, so each call re-reads the field's current children.
        val players = { (0 until field.childCount).map { field.getChildAt(it) }.filterIsInstance<FootballPlayerView>() }
        assertTrue(AppServer.runUntil(stepMs = 50) { players().size == 22 })
        // chunked(11) takes the first eleven as one side; distinct top margins count each
        // formation's rows: 4 for that side and 5 for the other.
        assertEquals(listOf(4, 5), players().chunked(11).map { side -> side.map { (it.layoutParams as android.view.ViewGroup.MarginLayoutParams).topMargin }.distinct().size })
        assertEquals("曼城" to "阿森纳", text(field, R.id.tvHomeTeamName) to text(field, R.id.tvAwayTeamName))
        // The best rating is marked by a left compound drawable on exactly one rating view.
        val best = players().single { (it.getCachedView(R.id.ctvPlayerRating) as TextView).compoundDrawables[0] != null }
        assertEquals("哈兰德", (best.getCachedView(R.id.tvPlayerName) as TextView).text.toString())
        val unrated = players().single { (it.getCachedView(R.id.tvPlayerName) as TextView).text.toString() == "热苏斯" }
        assertEquals(View.GONE, unrated.getCachedView(R.id.ctvPlayerRating)!!.visibility) // no rating yet
        best.performClick()
        assertTrue(AppServer.runUntil { (lineup.childFragmentManager.findFragmentByTag("football_player") as PlayerDetailFragment?)?.view != null })
        val detail = (lineup.childFragmentManager.findFragmentByTag("football_player") as PlayerDetailFragment).requireView()
        // Name, shirt number with position, and rating as the player detail shows them.
        assertEquals(listOf("哈兰德", "9.F", "8.6"), listOf(R.id.tvPlayerName, R.id.tvPlayerNum, R.id.tvPlayerScore).map { text(detail, it) })
        // The two stat lists together hold 13 rows.
        assertEquals(13, listOf(R.id.rvPlayer1, R.id.rvPlayer2).sumOf { detail.find<RecyclerView>(it).adapter!!.itemCount })
        lineup.requireView().find<View>(R.id.tvShareLineup).performClick()
        // The tap writes field.jpg under share_images before the share dialog opens.
        assertTrue(java.io.File(app.getExternalFilesDir(null), "share_images/field.jpg").length() > 0)
        assertTrue(AppServer.runUntil { (lineup.childFragmentManager.findFragmentByTag("fb_shared_dialog_fragment") as ShareBitmapDialog?)?.view != null })
        val dialog = lineup.childFragmentManager.findFragmentByTag("fb_shared_dialog_fragment") as ShareBitmapDialog
        assertNotNull(dialog.requireView().find<ImageView>(R.id.ivSharedField).drawable)
        dialog.requireView().find<View>(R.id.tvShareSave).performClick() // the picture as shown is what is saved
        // Saving adds a file whose name starts with "shared" beside field.jpg.
        assertTrue(java.io.File(app.getExternalFilesDir(null), "share_images").list()!!.any { it.startsWith("shared") })
    }
}
