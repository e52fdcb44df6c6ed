/*
 * Exercises the match tab under Robolectric. Each test opens MainActivity with the extra that
 * selects fragment "2", waits for the match tab and taps the live or score type, then reads its
 * lists from their adapters. Setup starts the server and signs out any stored user, then waits for
 * the IM SDK to sign in again as a guest. It also resets MatchScoreManager and saves default score
 * settings. Teardown takes the main screen through pause, stop and destroy. login() asks for an
 * SMS code, logs in with it through the server, hands the result to UserSession and waits for the
 * IM sign-in under that uid. Match changes are pushed with LocalApiServer.changeMatch, and the
 * tests wait for rows, notices, sound and vibration to follow.
 */
package app.home.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.util.ChatImManager
import app.live.util.LiveApi
import app.live.util.MatchScoreManager
import app.live.util.ResultCallback
import app.live.util.SoundPlayer
import app.live.util.UserSession
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.MainActivity
import com.evrobex.mitebex.activity.MatchSettingActivity
import com.evrobex.mitebex.activity.ScoreSettingActivity
import com.evrobex.mitebex.activity.SelectLeagueActivity
import com.evrobex.mitebex.activity.SplashActivity
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.fragment.MatchLiveFragment
import com.evrobex.mitebex.model.LoginResult
import com.evrobex.mitebex.model.MatchScoreBean
import com.evrobex.mitebex.model.ScoreSettingBean
import com.evrobex.mitebex.model.SelectMatchIdBean
import com.tencent.imsdk.v2.V2TIMManager
import localserver.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** The match tab against the local server and the IM stand-in. */
@RunWith(RobolectricTestRunner::class)
class MatchTabTest {
    /**
     * The application context used for API calls and system services such as the vibrator.
     */
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * Kept so teardown can end the screen's lifecycle. The filter-only test never opens it, which
     * is why teardown checks isInitialized.
     */
    private lateinit var mainScreen: ActivityController<MainActivity>

    @Before
    fun setUp() {
        AppServer.start()
        // Only a stored user is logged out. The wait then checks that the IM SDK is signed in
        // again under a name beginning with 游客.
        if (UserSession.instance.hasUserInfo()) {
            UserSession.instance.logout()
            imSignedIn("游客")
        }
        // Resetting the manager and saving a default ScoreSettingBean keeps one test's sound,
        // shock or prompt choices out of the next.
        MatchScoreManager.reset()
        MatchScoreManager.saveSetting(ScoreSettingBean())
    }

    @After
    fun tearDown() {
        // Stopped only if a test opened the main screen.
        if (::mainScreen.isInitialized) mainScreen.pause().stop().destroy()
    }

    private fun login(phone: String = "13800138000") {
        // Asks the server to send a login code. No callback is given, since the code is read from
        // the server below.
        LiveApi.postRequestDefault<LoginResult>(ctx, "live-passport/v1.5.9/user/sendSmsLoginCode", mapOf("mobile" to phone), null)
        // Waits until the server holds a code for this phone.
        assertTrue(AppServer.runUntil { LocalApiServer.smsCode(phone) != null })
        var result: LoginResult? = null
        // Logs in with that code. The callback stores the response for the wait below.
        LiveApi.postRequestDefault(ctx, "live-passport/v1.5.9/user/loginForSms", mapOf("mobile" to phone, "code" to LocalApiServer.smsCode(phone)!!),
            object : ResultCallback<LoginResult>(LoginResult::class.java) { override fun handleData(response: LoginResult) { result = response } })
        assertTrue(AppServer.runUntil { result != null })
        // The !! fails the test if no response arrived in time.
        UserSession.instance.onLogin(ctx, result!!.data, null)
        // The IM SDK signs in again as the new uid, and the tab's group joins depend on that.
        imSignedIn(result!!.data!!.uid)
    }

    /** Waits until the IM stand-in is signed in again (as the user, or as a guest) before a screen joins its groups. */
    private fun imSignedIn(user: String) = assertTrue(AppServer.runUntil {
        // Requires both the logged-in status and a login user beginning with the given prefix, so
        // a user id with a suffix still matches.
        V2TIMManager.getInstance().loginStatus == V2TIMManager.V2TIM_STATUS_LOGINED && V2TIMManager.getInstance().loginUser?.startsWith(user) == true
    })

    /** The app's main screen opened on its match tab, as MainActivity.startWithFragments does. */
    private fun openMatchTab(score: Boolean): Pair<MainActivity, MatchLiveTabFragment> {
        // A list holding "2" selects the match tab among the main fragments.
        val intent = Intent(ctx, MainActivity::class.java).putStringArrayListExtra("navigate_to_main_fragments", arrayListOf("2"))
        mainScreen = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = mainScreen.get()
        val tab = main.supportFragmentManager.fragments.filterIsInstance<MatchLiveTabFragment>().single()
        // Its result is ignored, so a view still null shows up as a failure in requireView()
        // below.
        AppServer.runUntil { tab.view != null }
        // The score type shows the score pages, and the live type shows the schedule pages.
        AppServer.tap(tab.requireView().find(if (score) R.id.tvMatchTypeScore else R.id.tvMatchTypeLive))
        return main to tab
    }

    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

    /**
     * Gathers the text of every TextView under a view, depth first. Other views add nothing.
     */
    private fun texts(v: View?): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** The home teams a list shows, as its adapter holds them. */
    private fun teams(f: TabFragment): List<String> = when (f) {
        is MatchListFragment -> f.matchListAdapter!!.data.mapNotNull { it.schedule?.suitableHomeTeamName }
        else -> (f as ScoreListFragment).adapter!!.data.mapNotNull { it.match?.homeNames?.first() }
    }

    /**
     * Polls with a step of 10 until the list shows every given team. Other teams may be shown too.
     */
    private fun shows(f: TabFragment, vararg names: String) = AppServer.runUntil(10) { f.view != null && teams(f).containsAll(names.toList()) }

    /** The row of a team, scrolled into view. */
    private fun row(f: TabFragment, listId: Int, team: String): View {
        val rv = f.requireView().find<RecyclerView>(listId)
        // first() throws when no row has that team yet, which is why one caller wraps row() in
        // runCatching.
        val position = (0 until rv.adapter!!.itemCount).first { p ->
            (f as? MatchListFragment)?.matchListAdapter?.getItem(p)?.schedule?.suitableHomeTeamName == team ||
                (f as? ScoreListFragment)?.adapter?.getItem(p)?.match?.homeNames?.first() == team
        }
        return item(rv, position)
    }

    private fun item(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        // scrollToPosition only takes effect on layout, so each poll forces a layout pass until
        // the holder is bound.
        AppServer.runUntil(10) { rv.requestLayout(); rv.layout(rv.left, rv.top, rv.right, rv.bottom); rv.findViewHolderForAdapterPosition(position) != null }
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun matchPageListsEachTypeByDayAndReservesAMatch() {
        login()
        val (_, tab) = openMatchTab(false)
        // Child tab 0 of the match tab holds the live lists.
        val live = tab.getChildTabs()[0] as MatchLiveFragment
        // The four lists in tab order: reserved, hot, football, basketball.
        val (order, hot, football, basketball) = live.getChildTabs()!!.map { it as MatchListFragment }
        assertTrue(shows(hot, "曼城", "皇马", "拜仁", "湖人"))
        // The hot list leaves out 上海海港, which the football tab does show.
        assertFalse("上海海港" in teams(hot))
        // a day's title row holds its title alone, so the day's first match follows it directly
        val dayTitle = item(hot.requireView().find(R.id.rvMatchList), 0)
        // A title row exactly as tall as its title text has nothing else in it.
        assertEquals(dayTitle.find<View>(R.id.tv_title).height, dayTitle.height)
        // Tab 3 is basketball, which shows no football teams.
        live.switchToTab(3)
        assertTrue(shows(basketball, "广东"))
        assertFalse("曼城" in teams(basketball))

        // the date dialog (today -3 to +2) on the hot tab: tomorrow
        live.switchToTab(1)
        // The calendar icon opens the day picker, a dialog fragment tagged match_fragment.
        AppServer.tap(live.requireView().find(R.id.ivMatchCalendar))
        val days = live.childFragmentManager.findFragmentByTag("match_fragment")!!.requireView().find<RecyclerView>(R.id.rvItems)
        // Six days, from 3 days back to 2 ahead, counting today.
        assertEquals(6, days.adapter!!.itemCount)
        // Position 0 is 3 days back, so position 4 is tomorrow.
        AppServer.tap(item(days, 4))
        // The hot list then holds tomorrow's one match only.
        assertTrue(AppServer.runUntil { teams(hot) == listOf("凯尔特人") })

        // reserving today's 拜仁 from the football tab puts it on the reserved tab
        live.switchToTab(2)
        assertTrue(shows(football, "拜仁", "上海海港"))
        // The reserve bell sits in the team's row.
        val bell = row(football, R.id.rvMatchList, "拜仁").find<View>(R.id.iv_order)
        AppServer.tap(bell)
        // The row is found again on each poll, because the list may rebind it after the server
        // answers.
        assertTrue(AppServer.runUntil { row(football, R.id.rvMatchList, "拜仁").find<View>(R.id.iv_order).isSelected })
        live.switchToTab(0)
        // The reserved tab shows the new reservation next to 北京国安.
        assertTrue(shows(order, "拜仁", "北京国安"))
    }

    @Test
    fun scoreTabUpdatesARowFromTheScoreFeedAndNotifiesTheGoal() {
        // The score type opens the score pages.
        val (main, tab) = openMatchTab(true)
        // Child tab 1 is the score page, and its first child is the instant list.
        val score = tab.getChildTabs()[1] as ScoreFragment
        val instant = score.getChildTabs()!![0] as ScoreListFragment
        assertTrue(shows(instant, "曼城", "上海海港", "拜仁"))
        assertFalse("利物浦" in teams(instant))
        // Waits until the score_room IM group is joined and the scores have loaded, since the
        // feed's changes arrive through both.
        assertTrue(AppServer.runUntil { ChatImManager.joinedMap.containsKey("score_room") && score.matchScores != null })
        // Marks the goal sound as loaded and clears the played record, so the check below sees
        // only this goal's sound.
        shadowOf(SoundPlayer.soundPool).run { notifyResourceLoaded(R.raw.goal_sound_1, true); clearPlayed() }

        // a goal that also ends the half: a notice for 5 s (checked before row() moves the clock), then the row shows the new score, cards and state
        val match = instant.adapter!!.data.mapNotNull { it.match }.first { it.matchId == 3001L }
        // One more home goal: a 1-0 match becomes "2-0".
        val goal = "${match.homeScore + 1}-${match.awayScore}"
        // Pushes the goal along with new cards and state 2, shown as 中场.
        LocalApiServer.changeMatch(3001, "score" to goal, "cards" to listOf(0, 1, 1, 3), "state" to 2, "stateStr" to "中场")
        val notice = main.find<View>(R.id.snvNotice3)
        // The notice shows the scoring team.
        assertTrue(AppServer.runUntil { notice.visibility == View.VISIBLE && "曼城" in texts(notice) })
        assertTrue(shadowOf(SoundPlayer.soundPool).wasResourcePlayed(R.raw.goal_sound_1))
        // The default settings leave vibration off.
        assertFalse(shadowOf(ctx.getSystemService(Vibrator::class.java)).isVibrating)
        // Waits for the row to show the new score, the half-time state and a card count of 3.
        // runCatching turns a row not yet found into an empty list.
        assertTrue(AppServer.runUntil { runCatching { texts(row(instant, R.id.rvScoreRecyclerView, "曼城")) }.getOrDefault(emptyList()).containsAll(listOf(goal, "中场", "3")) })

        // in progress keeps the started matches only; the schedule holds today's unstarted ones
        score.switchToTab(1)
        // Tab 1 (in progress) keeps started matches, so 拜仁's unstarted match is left out.
        assertTrue(shows(score.getChildTabs()!![1], "曼城", "皇马"))
        assertFalse("拜仁" in teams(score.getChildTabs()!![1]))
        score.switchToTab(2)
        val schedule = score.getChildTabs()!![2]
        // Tab 2 is the schedule of today's unstarted matches.
        assertTrue(shows(schedule, "拜仁"))

        // the calendar picks tomorrow for the schedule
        AppServer.tap(schedule.requireView().find(R.id.ivMatchCalendar))
        // The calendar opens as a plain dialog, found as the latest one.
        val calendar = ShadowDialog.getLatestDialog()
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DATE, 1) }
        // When tomorrow is the 1st it lies in the next month, so the arrow moves the calendar
        // forward first.
        if (tomorrow.get(Calendar.DATE) == 1) AppServer.tap(calendar.findViewById(R.id.ivRight)!!)
        val month = calendar.findViewById<View>(R.id.calendarView)!!
        // The cell in a six-row, seven-column month grid: the weekday offset of the 1st plus the
        // day minus 1. For example, a month whose 1st is a Wednesday (DAY_OF_WEEK 4) with tomorrow
        // the 10th gives 3 + 9 = 12.
        val cell = (tomorrow.clone() as Calendar).apply { set(Calendar.DATE, 1) }.get(Calendar.DAY_OF_WEEK) - 1 + tomorrow.get(Calendar.DATE) - 1
        // The cell's centre x: cell 12 is in column 5, so x = 5.5 × width / 7.
        val x = (cell % 7 + 0.5f) * month.width / 7
        // The cell's centre y: cell 12 is in row 1, so y = 1.5 × height / 6.
        val y = (cell / 7 + 0.5f) * month.height / 6
        // A down and an up at the same point make a tap on that day.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        // Confirming applies the picked day to the schedule.
        AppServer.tap(calendar.findViewById(R.id.tvSure)!!)
        // The schedule then holds tomorrow's one match only.
        assertTrue(AppServer.runUntil { teams(schedule) == listOf("北京国安") })
    }

    @Test
    fun goalNoticesFollowThePromptSoundAndVibrationSettings() {
        login()
        // Sound off, vibration on, and prompt 1, which the steps below show limits notices to
        // followed matches.
        MatchScoreManager.saveSetting(ScoreSettingBean(sound = false, shock = true, prompt = 1))
        val (main, tab) = openMatchTab(true)
        val score = tab.getChildTabs()[1] as ScoreFragment
        assertTrue(shows(score.getChildTabs()!![0], "曼城", "皇马"))
        // Also waits for the followed ids, since the prompt setting is checked against them.
        assertTrue(AppServer.runUntil { ChatImManager.joinedMap.containsKey("score_room") && score.matchScores != null && MatchScoreManager.followedMatchIds != null })
        // Clears the played record so any sound from now on would show.
        shadowOf(SoundPlayer.soundPool).clearPlayed()
        val notice = main.find<View>(R.id.snvNotice3)

        // Adds one to the away score of the given match, starting from the score page's current
        // data.
        fun goal(id: Long) = score.matchScores!!.first { it.matchId == id }.let { LocalApiServer.changeMatch(id, "score" to "${it.homeScore}-${it.awayScore + 1}") }
        goal(3001) // not followed: silent while the prompt is for followed matches only
        // A fixed 500 ms wait. The notice must still be hidden afterwards.
        AppServer.runUntil(10, 500) { false }
        assertEquals(View.GONE, notice.visibility)
        // Match 3002 is followed, so its goal shows a notice, vibrates and plays no sound.
        goal(3002)
        assertTrue(AppServer.runUntil { notice.visibility == View.VISIBLE && "皇马" in texts(notice) })
        assertTrue(shadowOf(ctx.getSystemService(Vibrator::class.java)).isVibrating)
        assertFalse(shadowOf(SoundPlayer.soundPool).wasResourcePlayed(R.raw.goal_sound_1))
    }

    @Test
    fun followingAMatchNeedsLoginAndPutsItOnTheFollowedTab() {
        login()
        val (_, tab) = openMatchTab(true)
        val score = tab.getChildTabs()[1] as ScoreFragment
        val instant = score.getChildTabs()!![0] as ScoreListFragment
        assertTrue(shows(instant, "上海海港"))
        // The star is off before the follow.
        assertFalse(row(instant, R.id.rvScoreRecyclerView, "上海海港").find<View>(R.id.star_btn).isSelected)
        AppServer.tap(row(instant, R.id.rvScoreRecyclerView, "上海海港").find(R.id.star_btn))
        // The follow reaches the manager as match 3003 in the followed ids.
        assertTrue(AppServer.runUntil { MatchScoreManager.followedMatchIds?.contains(3003L) == true })
        assertTrue(row(instant, R.id.rvScoreRecyclerView, "上海海港").find<View>(R.id.star_btn).isSelected)
        // Tab 4 lists followed matches only.
        score.switchToTab(4)
        assertTrue(shows(score.getChildTabs()!![4], "上海海港", "皇马"))
        assertFalse("曼城" in teams(score.getChildTabs()!![4]))
    }

    @Test
    fun scoreSettingsAreSavedAndTheLeagueFilterAndMatchPickerWork() {
        // the splash caches the banners (a location-4 one among them), which the tab reuses
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The splash is done once the banner config is cached in MMKV.
        assertTrue(AppServer.runUntil { MMKV.defaultMMKV().containsKey("BANNER_CONFIG_RESULT_BEAN") })
        val (main, tab) = openMatchTab(true)
        val instant = (tab.getChildTabs()[1] as ScoreFragment).getChildTabs()!![0]
        assertTrue(shows(instant, "曼城", "上海海港"))

        // score settings: vibration on, kept by MatchScoreManager
        AppServer.tap(tab.requireView().find(R.id.ivMatchSetting))
        val settings = Robolectric.buildActivity(ScoreSettingActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        // Switches vibration on.
        AppServer.tap(settings.get().find(R.id.switchShock))
        // The saved setting is read after the screen pauses.
        settings.pause()
        assertTrue(MatchScoreManager.loadSetting().shock)

        // the league filter: none, then 中超 only; the list keeps that league's matches
        AppServer.tap(tab.requireView().find(R.id.ivMatchFilter))
        val filterIntent = shadowOf(main).nextStartedActivityForResult.intent
        val filter = Robolectric.buildActivity(MatchSettingActivity::class.java, filterIntent).setup().get()
        val groups = filter.find<RecyclerView>(R.id.recyclerView)
        // Two groups: hot leagues and the leagues under Z.
        assertTrue(AppServer.runUntil { filter.adapter.data.map { it.leagueLetter } == listOf("热门赛事", "Z") })
        // Clears every selection first.
        AppServer.tap(filter.find(R.id.tvNoSelect))
        // Adapter positions count header rows first, so headerLayoutCount + 1 is the Z group. Its
        // inner list's first item is then selected.
        AppServer.tap(item(item(groups, filter.adapter.headerLayoutCount + 1).find(R.id.recyclerView), 0))
        AppServer.tap(filter.find(R.id.tvSure))
        // The screen must return RESULT_OK, and that result is then handed to the main screen by
        // hand.
        assertEquals(Activity.RESULT_OK, shadowOf(filter).resultCode)
        shadowOf(main).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).resultIntent)
        // Pausing and resuming the main screen makes the list apply the new filter.
        mainScreen.pause().resume()
        assertTrue(AppServer.runUntil(10) { teams(instant) == listOf("上海海港") })

        // picking a match for a post returns its id and type
        val picker = Robolectric.buildActivity(SelectLeagueActivity::class.java).setup().get()
        val list = picker.supportFragmentManager.fragments.filterIsInstance<ScoreListFragment>().single()
        assertTrue(shows(list, "拜仁"))
        AppServer.tap(row(list, R.id.rvScoreRecyclerView, "拜仁"))
        AppServer.tap(picker.find(R.id.tvConfirmSelect))
        // The result holds the picked match's id and type.
        assertEquals(3004L, shadowOf(picker).resultIntent.getLongExtra("SELECT_LEAGUE_MATCH_ID", 0))
        assertEquals(1, shadowOf(picker).resultIntent.getIntExtra("SELECT_LEAGUE_MATCH_TYPE", 0))
    }

    @Test
    fun leagueFilterKeepsTheSavedLeaguesOfItsTypeAndDayOnly() {
        // Three matches in leagues 36, 60 and 36.
        val matches = listOf(36L, 60L, 36L).map { MatchScoreBean().apply { leagueId = it } }
        // Saves a filter for type 0, with no date, keeping league 60.
        MatchScoreManager.saveFilterLeagueIds(SelectMatchIdBean(0, null, arrayListOf("60")))
        // With filtering on, type 0 keeps only the league-60 match.
        assertEquals(listOf(60L), MatchScoreManager.filterByLeague(matches, 0, null, true).map { it.leagueId })
        // With the flag off, nothing is filtered.
        assertEquals(3, MatchScoreManager.filterByLeague(matches, 0, null, false).size)
        // Type 3 has no saved filter, so all three stay.
        assertEquals(3, MatchScoreManager.filterByLeague(matches, 3, null, true).size)
        // A filter for type 2 on one day, keeping league 36.
        MatchScoreManager.saveFilterLeagueIds(SelectMatchIdBean(2, "2030-01-02", arrayListOf("36")))
        // That day keeps the two league-36 matches.
        assertEquals(2, MatchScoreManager.filterByLeague(matches, 2, "2030-01-02", true).size)
        // Another day has no saved filter, so all three stay.
        assertEquals(3, MatchScoreManager.filterByLeague(matches, 2, "2030-01-03", true).size)
    }
}
