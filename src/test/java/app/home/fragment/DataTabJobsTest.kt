/*
 * Drives the data tab from a fresh app start under Robolectric. Each test builds MainActivity,
 * taps the tab's bottom item and waits for five league titles before it reads pages. The helpers
 * find views and fragments by id or type, read adapter rows once they are non-empty, turn pagers
 * and scroll rows into view so they get bound. All tests share the MMKV key
 * "HOME_DATA_SAVE_GAME_ID", which holds the pinned league ids. Setup clears it, so a test starts
 * with no pins unless it writes the key before calling dataTab(). Screens opened from a page are
 * rebuilt from the intent that shadowOf(main) recorded.
 */
package app.home.fragment

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.course.league.BestPlayerFragment
import app.course.league.CourseLeagueFragment
import app.course.league.CourseLiveItemVariantAdapter
import app.course.league.TeamRankFragment
import app.cup.CupFragment
import app.cup.CupRankFragment
import app.score.adapter.FragmentListAdapter
import app.score.adapter.HomeCupAdapter
import app.score.adapter.HomeDataEditAdapter
import app.score.adapter.HomeLeagueAdapter
import app.score.adapter.PlayerRankAdapter
import app.score.adapter.RankingAdapter
import app.score.adapter.ScoreGroupAdapter
import app.score.adapter.TeamScoreAdapter
import app.score.adapter.TeamTechAdapter
import app.ui.dialog.ListChoiceFragment
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.MainActivity
import com.evrobex.mitebex.activity.leaguetable.FiFaUeFaActivity
import com.evrobex.mitebex.activity.leaguetable.LeagueFbTableActivity
import com.evrobex.mitebex.activity.worldcup.WorldCupTopicsActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The data tab's jobs from the app's start, against the local server. */
@RunWith(RobolectricTestRunner::class)
class DataTabJobsTest {
    /**
     * Set by dataTab(). Later steps read the intents it started through shadowOf(main), so
     * dataTab() has to run before any of them.
     */
    private lateinit var main: MainActivity

    /**
     * Runs before every test. The server must be up before any screen is built, and the stored
     * pins are cleared so that one test's saved order never decides the next test's titles.
     */
    @Before
    fun server() {
        AppServer.start()
        MMKV.defaultMMKV().remove("HOME_DATA_SAVE_GAME_ID")
    }

    /** The main screen with its data tab tapped, once the league navigation has arrived. */
    private fun dataTab(): HomeDataFragment {
        // setup() takes the activity through create, start and resume, so its bottom bar and first
        // fragment exist on return.
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fourth child of the bottom bar is the data tab's entry. A click only schedules the
        // fragment switch.
        main.find<LinearLayout>(R.id.llItems).getChildAt(3).performClick()
        // Idling the main looper commits that pending transaction, so the data fragment is in the
        // manager's list when it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if the data fragment is missing or present more than once.
        val data = main.supportFragmentManager.fragments.filterIsInstance<HomeDataFragment>().single()
        // Five titles mean the league navigation has come back from the server. If time runs out
        // first, runUntil yields false and the assertion fails here rather than at a later, less
        // clear step.
        assertTrue(AppServer.runUntil { data.view?.findViewById<RecyclerView>(R.id.rvTitle)?.adapter?.itemCount == 5 })
        return data
    }

    /**
     * These lookups throw at once when an id is absent, so a missing view fails where it is looked
     * up.
     */
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> FragmentActivity.find(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> Fragment.find(id: Int): T = requireView().find(id)
    /**
     * Searches the activity's own fragments. A detail screen's pages are found this way.
     */
    private inline fun <reified T : Fragment> FragmentActivity.page(): T = supportFragmentManager.fragments.filterIsInstance<T>().single()
    /**
     * Searches a fragment's child fragments. The data tab's pager pages live there, and a page is
     * listed only once it has been created.
     */
    private inline fun <reified T : Fragment> Fragment.page(): T = childFragmentManager.fragments.filterIsInstance<T>().single()

    /**
     * Read from the adapter's items, not from drawn rows, so titles scrolled off screen still
     * count and their order is the adapter's order.
     */
    private fun titles(data: HomeDataFragment) = (data.find<RecyclerView>(R.id.rvTitle).adapter as HomeDataEditAdapter).data
        .map { (it as HomeDataEditAdapter.HomeEditItem).data!!.name }
    /**
     * The page classes in pager order, compared against the titles after a save reorders both.
     */
    private fun pages(data: HomeDataFragment) = (data.find<ViewPager2>(R.id.viewPager2).adapter as FragmentListAdapter).fragments.map { it::class.java }

    /** What a list's adapter holds, once it holds something. */
    private fun <T> Fragment.rows(id: Int = R.id.recyclerView, read: (RecyclerView.Adapter<*>) -> List<T>): List<T> {
        AppServer.runUntil(stepMs = 10) { view?.findViewById<RecyclerView>(id)?.adapter?.let { read(it).isNotEmpty() } == true }
        // The adapter is read again after the wait, because the list may have received a new
        // adapter while loading.
        return read(find<RecyclerView>(id).adapter!!)
    }
    /**
     * Team names of a standings table, in table order.
     */
    private fun table(f: Fragment) = f.rows { (it as TeamScoreAdapter).data.map { b -> b.teamName } }
    private fun players(f: Fragment) = f.rows { (it as PlayerRankAdapter).data.map { p -> p.playerName } }
    /**
     * Each match as "home-away", e.g. a row with 曼城 at home and 利物浦 away gives "曼城-利物浦".
     */
    private fun schedule(f: Fragment) = f.rows { (it as CourseLiveItemVariantAdapter).data.map { m -> "${m.homeName}-${m.awayName}" } }

    /** Turns a screen's pager to a page, which then loads. */
    private fun turn(pager: ViewPager2, index: Int) {
        // Setting currentItem makes ViewPager2 create the page's fragment, and that fragment
        // starts its own load.
        pager.currentItem = index
        // The predicate never holds, so this is a fixed wait of timeoutMs, giving the new page
        // time to be added and to request its data.
        AppServer.runUntil(stepMs = 10, timeoutMs = 100) { false }
    }

    private fun item(rv: RecyclerView, position: Int): View {
        // Scrolling alone does not bind the row. The wait below lets layout run until a holder
        // exists for that position.
        rv.scrollToPosition(position)
        AppServer.runUntil(stepMs = 20, timeoutMs = 1000) { rv.findViewHolderForAdapterPosition(position) != null }
        // Fails with a null error if the row was not bound within a second.
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun dataTabShowsAPagePerLeagueAndPinsLeaguesToTheFront() {
        // Default title order is 英超, 中超, 世界杯, NBA, FIFA排名, as the first assertion shows.
        val data = dataTab()
        assertEquals(listOf("英超", "中超", "世界杯", "NBA", "FIFA排名"), titles(data))
        // Tapping titles 1 to 4 selects each page so its fragment gets created. Page 0 already
        // exists as the first page shown.
        for (i in 1..4) item(data.find(R.id.rvTitle), i).performClick()   // FIFA排名 has no logo
        assertEquals(listOf("曼城", "利物浦", "切尔西", "阿森纳"), table(data.page<LeagueFbFragment>()))
        // The 中超 page splits its table into two groups rather than listing teams.
        assertEquals(listOf("争冠组", "保级组"), data.page<TeamDataFragment>().rows { (it as ScoreGroupAdapter).data.map { g -> g.name } })
        assertEquals(listOf("A", "B"), data.page<LeagueCupFragment>().rows { (it as HomeCupAdapter).data.map { g -> g.group } })
        assertEquals(listOf("湖人", "凯尔特人", "勇士", "掘金"), data.page<LeagueTableFragment>().rows { (it as HomeLeagueAdapter).data.map { t -> t.teamName } })
        assertEquals("阿根廷", data.page<FifaRankingFragment>().rows { (it as RankingAdapter).data.map { t -> t.nameChs } }.first())

        // Opens the edit list of leagues.
        data.find<View>(R.id.ivEdit).performClick()
        val edit = data.find<RecyclerView>(R.id.rvEdit)
        // The edit list keeps the default order whatever is pinned: position 3 is NBA and position
        // 2 is 世界杯. Pin order is tap order.
        item(edit, 3).performClick()   // NBA, then the World Cup
        item(edit, 2).performClick()
        data.find<View>(R.id.tvSave).performClick()
        // Pinned leagues lead in pin order (NBA, 世界杯), and the unpinned ones keep their default
        // order after them (英超, 中超, FIFA排名).
        assertEquals(listOf("NBA", "世界杯", "英超", "中超", "FIFA排名"), titles(data))
        // The pager's pages are reordered to match the titles, one fragment class per league.
        assertEquals(listOf(LeagueTableFragment::class.java, LeagueCupFragment::class.java, LeagueFbFragment::class.java, TeamDataFragment::class.java,
            FifaRankingFragment::class.java), pages(data))
        // The stored value is the pinned ids in pin order, comma-joined: NBA's id 1 first, then
        // 世界杯's 75.
        assertEquals("1,75", MMKV.defaultMMKV().decodeString("HOME_DATA_SAVE_GAME_ID"))
    }

    @Test
    fun storedPinsLeadInPinOrderAtMostThreeAndUnpinningMovesTheRestUp() {
        // Written before the screen is built, so the tab reads these pins at start: FIFA first,
        // then 中超 (id 60).
        MMKV.defaultMMKV().encode("HOME_DATA_SAVE_GAME_ID", "fifa,60")
        val data = dataTab()
        // Trace: the stored pins FIFA and 中超 lead in that order, then the unpinned 英超, 世界杯 and NBA
        // follow in their default order.
        assertEquals(listOf("FIFA排名", "中超", "英超", "世界杯", "NBA"), titles(data))
        assertEquals(listOf(FifaRankingFragment::class.java, TeamDataFragment::class.java, LeagueFbFragment::class.java, LeagueCupFragment::class.java,
            LeagueTableFragment::class.java), pages(data))

        val edit = data.find<RecyclerView>(R.id.rvEdit)
        // With two pins stored, 英超 becomes the third. Tapping 世界杯 then asks for a fourth, which
        // the three-pin limit refuses.
        item(edit, 0).performClick()   // a third pin (英超), then a fourth (世界杯) that is refused
        item(edit, 2).performClick()
        // The refused league stays unselected in the edit adapter.
        assertFalse((edit.adapter as app.score.adapter.HomeEditAdapter).data[2].isSelect)
        // Position 4 is FIFA in the default-ordered edit list. Unpinning it leaves 中超 and 英超 as
        // the only pins.
        item(edit, 4).performClick()   // FIFA unpinned: 中超 and 英超 move up
        data.find<View>(R.id.tvSave).performClick()
        // 中超 and 英超 lead in pin order, and FIFA drops back to its default last place.
        assertEquals(listOf("中超", "英超", "世界杯", "NBA", "FIFA排名"), titles(data))
        assertEquals(listOf(TeamDataFragment::class.java, LeagueFbFragment::class.java, LeagueCupFragment::class.java, LeagueTableFragment::class.java,
            FifaRankingFragment::class.java), pages(data))
        // The ids left, in pin order: 中超's 60, then 英超's 36.
        assertEquals("60,36", MMKV.defaultMMKV().decodeString("HOME_DATA_SAVE_GAME_ID"))
    }

    @Test
    fun leagueScreenShowsTableScheduleBestPlayersAndTeamsOfThePickedSeason() {
        // The first page shown is the 英超 table.
        val page = dataTab().page<LeagueFbFragment>()
        // Waits for the table to load before the detail link is tapped.
        table(page)
        page.find<View>(R.id.tvDetail).performClick()
        // nextStartedActivity takes the intent the click recorded, and that intent is used to
        // build the detail screen.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(LeagueFbTableActivity::class.java.name, intent.component!!.className)
        // Built from the same intent, so the detail screen gets the league the data tab passed.
        val screen = Robolectric.buildActivity(LeagueFbTableActivity::class.java, intent).setup().get()
        table(screen.page<LeagueFbFragment>())
        // Without a layout pass every view reports position 0,0, and the position checks below
        // would say nothing.
        AppServer.layOut(screen)
        val views = listOf(R.id.tvLeft, R.id.tvHome, R.id.tvAway, R.id.recyclerView).map { screen.page<LeagueFbFragment>().find<View>(it) }
        // Each entry is the view's window position as [x, y].
        val at = views.map { v -> IntArray(2).also { v.getLocationInWindow(it) } }
        // Total, home and away labels must run left to right, total and away share a y, and the
        // table starts at or below the bottom of the total label.
        assertTrue(at[0][0] < at[1][0] && at[1][0] < at[2][0] && at[0][1] == at[2][1] && at[0][1] + views[0].height <= at[3][1])   // 总/主场/客场 in a row above the table
        assertNotEquals((views[0] as TextView).currentTextColor, (views[1] as TextView).currentTextColor)   // the chosen one stands apart
        // Turns to pages 1, 2 and 3 in turn so each page's fragment is created before it is read.
        for (i in 1..3) turn(screen.find(R.id.viewPager2), i)
        assertEquals(listOf("曼城", "利物浦", "切尔西", "阿森纳"), table(screen.page<LeagueFbFragment>()))
        val course = screen.page<CourseLeagueFragment>()
        assertEquals(listOf("曼城-利物浦", "阿森纳-切尔西"), schedule(course))
        // The schedule's title names the league and the current round.
        assertEquals("英超 第3轮", course.find<TextView>(R.id.tvTitle).text.toString())
        assertEquals(listOf("哈兰德", "萨卡", "罗德里"), players(screen.page<BestPlayerFragment>()))
        val teams = screen.page<TeamRankFragment>()
        // The team ranking's right-hand list holds team names, in the order of the stat picked on
        // the left.
        assertEquals(listOf("曼城", "利物浦", "切尔西", "阿森纳"), teams.rows(R.id.rvRight) { (it as TeamTechAdapter).data.map { t -> t.teamName } })
        assertEquals("进球", item(teams.find(R.id.rvLeft), 0).find<TextView>(R.id.txtPlayer).text.toString())   // the best teams page draws its rows
        // Taps the second stat on the left before the season changes, so the later ranking is
        // computed for the new season with that stat chosen.
        item(teams.find(R.id.rvLeft), 1).performClick()   // 控球率, which the 2024 season doesn't count

        // Opens the season picker, a dialog fragment. Idling commits it so it can be found by tag.
        screen.find<View>(R.id.tvDate).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = screen.supportFragmentManager.findFragmentByTag("change_date_fragment") as ListChoiceFragment
        // The second entry is the 2024 season.
        item(picker.find(R.id.rvItems), 1).performClick()
        assertEquals("2024赛季", screen.find<TextView>(R.id.tvDate).text.toString())
        // Every page reloads for the picked season. Each is polled on its own because they finish
        // at different times.
        assertTrue(AppServer.runUntil(stepMs = 10) { table(screen.page<LeagueFbFragment>()).first() == "阿森纳" })
        assertTrue(AppServer.runUntil(stepMs = 10) { players(screen.page<BestPlayerFragment>()) == listOf("萨卡", "哈兰德") })
        assertTrue(AppServer.runUntil(stepMs = 10) { course.find<TextView>(R.id.tvTitle).text.toString() == "英超 第1轮" })
        assertEquals(listOf("阿森纳-曼城", "切尔西-利物浦"), schedule(course))
        // The ranking is read again on every poll, since the rows change when the new season's
        // data arrives.
        assertTrue(AppServer.runUntil(stepMs = 10) { teams.rows(R.id.rvRight) { (it as TeamTechAdapter).data.map { t -> t.teamName } }.first() == "阿森纳" })   // by goals
    }

    @Test
    fun fifaRankingSearchFiltersTheWholeListByChineseName() {
        val data = dataTab()
        // Page 4 is FIFA排名 while nothing is pinned.
        turn(data.find(R.id.viewPager2), 4)
        val page = data.page<FifaRankingFragment>()
        // Waits for the ranking to load before the detail link is tapped.
        page.rows { (it as RankingAdapter).data }
        page.find<View>(R.id.tvDetail).performClick()
        // The full ranking screen is built from the intent the detail link started.
        val screen = Robolectric.buildActivity(FiFaUeFaActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = screen.find<RecyclerView>(R.id.recyclerView).adapter as RankingAdapter
        // The full ranking holds eight teams.
        assertEquals(8, list.data.size)
        // Each row is paired as ranking to lift: 0 means unchanged, 1 up one place, -1 down one.
        assertEquals(listOf("1" to 0, "2" to 1, "3" to -1), list.data.take(3).map { it.ranking to it.lift })   // Spain up, France down
        val search = screen.find<EditText>(R.id.edSearch)
        // The list is checked right after setText, with no wait, so the filter runs on each text
        // change.
        search.setText("西")
        assertEquals(listOf("西班牙", "巴西"), list.data.map { it.nameChs })
        search.setText("西班")
        assertEquals(listOf("西班牙"), list.data.map { it.nameChs })
        search.setText("西")   // each change filters the whole list again
        assertEquals(listOf("西班牙", "巴西"), list.data.map { it.nameChs })
        // An empty search restores all eight rows.
        search.setText("")
        assertEquals(8, list.data.size)
    }

    @Test
    fun worldCupBracketOpensTheTopicPageWithItsBannerGroupsScheduleAndScorers() {
        val data = dataTab()
        // Title 2 is 世界杯, whose page is the cup fragment.
        item(data.find(R.id.rvTitle), 2).performClick()
        val page = data.page<LeagueCupFragment>()
        // Waits for the groups before the bracket is looked up.
        page.rows { (it as HomeCupAdapter).data }
        assertEquals("A组", item(page.find(R.id.recyclerView), 0).find<TextView>(R.id.txtEname).text.toString())   // the cup page draws its groups
        // The bracket sits inside the vs_match layout, and only its title is clicked.
        page.find<View>(R.id.vs_match).find<View>(R.id.tvTitle).performClick()   // the bracket's title
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WorldCupTopicsActivity::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(WorldCupTopicsActivity::class.java, intent).setup().get()
        // The topics screen's banner view becomes visible once its data is in.
        assertTrue(AppServer.runUntil(stepMs = 10) { screen.find<View>(R.id.sdvGuessChampion).visibility == View.VISIBLE })
        val cup = screen.page<CupFragment>()
        // The rank fragments are children of the cup fragment and exist only after its groups
        // load, so they are found through its child manager.
        assertTrue(AppServer.runUntil(stepMs = 10) { cup.childFragmentManager.fragments.filterIsInstance<CupRankFragment>().isNotEmpty() })
        // The first group's standings, read with the same table helper as a league.
        assertEquals(listOf("阿根廷", "荷兰", "克罗地亚"), table(cup.childFragmentManager.fragments.filterIsInstance<CupRankFragment>().first()))

        // The second tab hides the cup fragment and shows the schedule. Idling commits that
        // switch.
        screen.find<View>(R.id.tvTabTitle2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cup.isHidden)
        val course = screen.page<CourseLeagueFragment>()
        assertEquals(listOf("阿根廷-法国"), schedule(course))
        assertEquals("世界杯 决赛", course.find<TextView>(R.id.tvTitle).text.toString())
        // Tabs 3 and 4 are opened in turn so both best-player fragments are created before they
        // are read.
        screen.find<View>(R.id.tvTabTitle3).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        screen.find<View>(R.id.tvTabTitle4).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The destructuring needs at least two best-player fragments and takes them in the
        // manager's order: goals first, then assists.
        val (goals, assists) = screen.supportFragmentManager.fragments.filterIsInstance<BestPlayerFragment>()
        assertEquals(listOf("姆巴佩", "梅西"), players(goals))
        assertEquals(listOf("梅西", "姆巴佩"), players(assists))
    }
}
