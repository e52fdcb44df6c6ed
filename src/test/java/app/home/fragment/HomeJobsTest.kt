/*
 * Drives the home tab from a fresh MainActivity under Robolectric. Setup starts the server and
 * sets the session's user and the three KeyAccessChecker fields to null, so each test starts
 * without a user, and tests that need one call logIn() first. home() waits for five pager pages.
 * page() turns the pager and picks the room list whose tagId belongs to that index. The tests
 * cover the header and privacy dialog, the recommended page, the room list's paging and refresh
 * (including a failed one) and following anchors. followsOnServer asks the server directly, so a
 * follow is checked where it was stored rather than only on screen.
 */
package app.home.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.live.adapter.AnchorAdapter
import app.live.adapter.HomeBannerAdapter
import app.live.adapter.HotGameAdapter
import app.live.adapter.RoomAdapter
import app.live.util.KeyAccessChecker
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import app.live.util.UserSession
import app.ui.dialog.DailySignDialog
import app.ui.dialog.PrivacyPolicyDialog
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.AppServer.logIn
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.HtmlActivity
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.activity.LoginActivity
import com.evrobex.mitebex.activity.MainActivity
import com.evrobex.mitebex.activity.PopularAnchorsActivity
import com.evrobex.mitebex.activity.WebViewActivity
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.PagesBean
import com.evrobex.mitebex.model.RoomBean
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.utils.DomainManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.tencent.mmkv.MMKV
import localserver.LocalApiServer
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home tab's jobs from the app's start, against the local server. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    /**
     * The application context serves LiveApi calls, and its shadow receives activities started
     * outside an activity, as the login screen is.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity

    @Before
    fun server() {
        AppServer.start()
        // Nulls the user and the key fields so nothing from an earlier test decides what this
        // test's screens show.
        UserSession.instance.saveUserInfo(null)
        KeyAccessChecker.exKeyFlag = null
        KeyAccessChecker.prtKeyFlag = null
        KeyAccessChecker.prtFetched = null
    }

    private fun home(): HomeFragment {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // Five pages, one per room tag, mean the tag list has loaded.
        assertTrue(AppServer.runUntil { home.view?.findViewById<ViewPager>(R.id.vpHomeViewPager)?.adapter?.count == 5 })
        return home
    }

    /**
     * Turns the pager and returns that page's room list.
     */
    private fun page(home: HomeFragment, index: Int): RoomListFragment {
        home.requireView().find<ViewPager>(R.id.vpHomeViewPager).currentItem = index
        // A fixed half-second wait, since the predicate never holds, so the page's fragment is
        // created and starts its first load.
        AppServer.runUntil(stepMs = 50, timeoutMs = 500) { false }
        // Pager index maps to tag id through this list: index 1 gives tag 1 and index 4 gives tag
        // 5. single() fails if no page with that tag exists.
        return home.childFragmentManager.fragments.filterIsInstance<RoomListFragment>().single { it.tagId == listOf(0L, 1, 3, 4, 5)[index] }
    }

    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> Fragment.find(id: Int): T = requireView().find(id)
    /**
     * Room ids of the page's main list, in adapter order.
     */
    private fun RoomListFragment.rooms() = (find<RecyclerView>(R.id.rvRecyclerView).adapter as RoomAdapter).data.map { it.room_id }

    /**
     * Returns the server's answer as text ("true" or "false"), or null if none came back in time.
     */
    private fun followsOnServer(anchor: Long): String? {
        var answer: String? = null
        LiveApi.requestCached(app, "live-api/v1.5.9/attentions/hasFollow", mapOf("uid" to anchor), null,
            object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
                // The callback only stores the data, and the wait below polls for it.
                override fun handleData(response: StringDataResult) { answer = response.data }
            })
        // Its result is ignored, so a timeout shows up as a null return.
        AppServer.runUntil { answer != null }
        return answer
    }

    @Test
    fun homeHasAPagePerRoomTagAndTheHeaderBannerColour() {
        val home = home()
        val navigator = home.requireView().find<MagicIndicator>(R.id.miTitleTabs).navigator as CommonNavigator
        // Tab names come from the tab adapter's fullTags, in display order.
        assertEquals(listOf("全部", "足球", "篮球", "电竞", "娱乐"), (navigator.adapter as HomeFragment.HomeTabAdapter).fullTags.map { it.name })
        // Index 0 is the recommended page, a FirstHomePagerFragment.
        val first = page(home, 0) as FirstHomePagerFragment
        assertTrue(first.childFragmentManager.findFragmentByTag("DailySignDialogFragment") is DailySignDialog) // signed out
        // The header's colour arrives with the banner data, so it is polled. The cast fails if the
        // background is not a plain ColorDrawable.
        assertTrue(AppServer.runUntil { (home.requireView().find<View>(R.id.cl_main).background as ColorDrawable).color == 0xFF1B5E20.toInt() })
    }

    @Test
    fun firstRunPrivacyDialogOpensTheAgreementAndKeepsTheConsent() {
        // Stored before home(), so the privacy dialog appears on first start.
        MMKV.defaultMMKV().encode("is_prt_key", true) // as the channel's promotion status is stored
        // The dialog is found by its tag among the home fragment's children.
        val dialog = home().childFragmentManager.findFragmentByTag("private_fragment") as PrivacyPolicyDialog
        val view = dialog.requireView()
        // The agreement link opens WebViewActivity with the policy URL at index 0 as its extra.
        view.find<View>(R.id.tvUserAgreement).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component!!.className)
        assertEquals(DomainManager.instance.getPolicyUrl(0), started.getStringExtra("WEB_VIEW_URL_KEY"))

        // Reset before the one toast this test checks.
        ToastUtils.lastToastTime = 0
        // Agreeing before the notice group is ticked shows the please-agree toast and keeps the
        // dialog open.
        view.find<View>(R.id.tvPrivacyAgree).performClick()
        assertEquals(main.getString(R.string.privacy_please_agree), ShadowToast.getTextOfLatestToast())
        // Ticking the notice group is what lets the next tap on agree go through.
        view.find<View>(R.id.llRealNameNoticeGroup).performClick()
        view.find<View>(R.id.tvPrivacyAgree).performClick()
        // Consent is kept in MMKV under agree_private_key.
        assertTrue(MMKV.defaultMMKV().decodeBool("agree_private_key"))
        // The dismissal is only committed once the looper idles.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun recommendedPageShowsBannersMatchesRoomsOnceRanksAndTheLiveFollowedAnchor() {
        // Signs in first, because the followed live anchor checked at the end needs a user.
        logIn()
        val page = page(home(), 0) as FirstHomePagerFragment
        val banners = page.find<RecyclerView>(R.id.rvBanner)
        // Polled every 100 ms until all three banners are in.
        assertTrue(AppServer.runUntil(stepMs = 100) { (banners.adapter as HomeBannerAdapter?)?.data?.size == 3 })
        // Banner item types in order: the first differs from the other two.
        assertEquals(listOf(2, 1, 1), (banners.adapter as HomeBannerAdapter).data.map { it.itemType })
        assertEquals(View.VISIBLE, page.find<View>(R.id.sdvMidAd).visibility)
        assertEquals(View.VISIBLE, page.find<View>(R.id.sdvActivityImg2).visibility)
        val games = page.find<RecyclerView>(R.id.rvHotMatch).adapter as HotGameAdapter
        assertTrue(AppServer.runUntil { games.data.size == 5 })
        // Hot matches in server order, by game id.
        assertEquals(listOf(3001L, 3002L, 4001L, 3004L, 4003L), games.data.map { it.game_id })

        val grid = page.find<RecyclerView>(R.id.rvRoomList).adapter as RoomAdapter
        // The grid above the list holds four rooms.
        assertTrue(AppServer.runUntil { grid.data.size == 4 })
        // The list below holds 36 rooms, and none of them repeats a grid room.
        assertEquals(36, page.rooms().size)
        assertTrue(page.rooms().none { room -> grid.data.any { it.room_id == room } })
        // Binds a first page of only three rows: all of them go to the grid and the list below is
        // left empty, as the next two assertions show.
        page.bindPage(1, PagesBean<RoomBean>().apply { rows = grid.data.take(3); pages = 1 })
        assertEquals(3, grid.data.size)
        assertEquals(0, page.rooms().size)

        val anchors = page.find<RecyclerView>(R.id.rvAnchorRank).adapter as AnchorAdapter
        // The default ranking has ten anchors, none flagged isOkami.
        assertTrue(AppServer.runUntil { anchors.data.size == 10 && !anchors.data[0].isOkami })
        // The okami switch replaces the ranking with three anchors, all flagged isOkami.
        page.find<TextView>(R.id.tvOkami).performClick()
        assertTrue(AppServer.runUntil { anchors.data.size == 3 && anchors.data.all { it.isOkami } })

        // the followed anchor who is live shows its badge a second after the page is shown
        assertTrue(AppServer.runUntil(stepMs = 100) { page.find<View>(R.id.clLiveAnchor).visibility == View.VISIBLE })
        // A controller on the image view means an image was set on it.
        assertTrue(AppServer.runUntil(stepMs = 100) { page.find<com.facebook.drawee.view.SimpleDraweeView>(R.id.sdvActivityImg1).hasController() })
    }

    @Test
    fun tagPageListsItsRoomsAndATapOpensTheRoom() {
        // Index 1 is tag 1.
        val page = page(home(), 1)
        assertTrue(AppServer.runUntil { page.rooms() == listOf(1001L, 1002L, 1003L, 1004L) })
        val rv = page.find<RecyclerView>(R.id.rvRecyclerView)
        // Without a measure and layout no view holders exist, and findViewHolderForAdapterPosition
        // would return null.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        // Tapping the first room starts the live room screen.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(LiveDetailActivity::class.java.name, started.component!!.className)
        // The room travels as a serializable extra, checked by its id.
        assertEquals(1001L, (started.getSerializableExtra("room_bean_key") as RoomBean).room_id)
    }

    @Test
    fun roomListLoadsTheNextPageAndRefreshesFromTheFirst() {
        // Index 4 is tag 5, whose first page holds 40 rooms.
        val page = page(home(), 4)
        val refresh = page.find<SmartRefreshLayout>(R.id.refreshLayout)
        assertTrue(AppServer.runUntil { page.rooms().size == 40 })
        // scrolled to the list's end, a finger pulls up on the footer
        page.find<RecyclerView>(R.id.rvRecyclerView).scrollToPosition(39)
        // Measured at exactly 1080 by 1920 so the layout has a size to drag in.
        refresh.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        refresh.layout(0, 0, 1080, 1920)
        val t = SystemClock.uptimeMillis()
        // A down at y 1500, then moves every 20 ms up to y 1000: a 500 px upward pull from the
        // list's end.
        listOf(1500f, 1450f, 1300f, 1000f).forEachIndexed { i, y ->
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * i, if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, 540f, y, 0))
        }
        // The lift ends the gesture, and the load of the next page starts.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 540f, 1000f, 0))
        // The next page adds one room (40 to 41) and the layout returns to its idle state.
        assertTrue(AppServer.runUntil(stepMs = 50) { page.rooms().size == 41 && refresh.state == RefreshState.None })
        assertFalse(refresh.autoLoadMore()) // the last page is in
        // autoRefresh returns true when a refresh starts.
        assertTrue(refresh.autoRefresh())
        // A refresh reloads from the first page, so the count drops back to 40.
        assertTrue(AppServer.runUntil(stepMs = 50) { page.rooms().size == 40 && refresh.state == RefreshState.None })
        // After the refresh, loading more is allowed again and brings back the 41st room.
        assertTrue(refresh.autoLoadMore())
        assertTrue(AppServer.runUntil(stepMs = 50) { page.rooms().size == 41 && refresh.state == RefreshState.None })

        // a refresh that fails keeps the rows shown
        val toasts = ShadowToast.shownToastCount()
        // With the server stopped, the next refresh request fails.
        LocalApiServer.stop()
        assertTrue(refresh.autoRefresh())
        assertTrue(AppServer.runUntil(stepMs = 50) { ShadowToast.shownToastCount() > toasts && refresh.state == RefreshState.None }) // the failure's toast
        // The list stays visible and keeps all 41 rooms.
        assertTrue(page.find<RecyclerView>(R.id.rvRecyclerView).visibility == View.VISIBLE && page.rooms().size == 41)
    }

    @Test
    fun popularAnchorsFollowAfterLoginThroughTheServerAndShowTheRule() {
        // The recommended page holds the link to the popular anchors screen.
        val page = page(home(), 0)
        page.find<View>(R.id.tvMore).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PopularAnchorsActivity::class.java.name, intent.component!!.className)
        // A var, since the screen is rebuilt after login to load as the signed-in user.
        var anchors = Robolectric.buildActivity(PopularAnchorsActivity::class.java, intent).setup().get()
        // The lambda reads the current screen each time, so it still works after the rebuild.
        val third = { anchors.find<TextView>(R.id.tvAnchorName3).text.toString() }
        assertTrue(AppServer.runUntil { third() == "CBA观察员" })
        anchors.find<View>(R.id.tvAnchorFollow3).performClick()
        // Following while signed out starts the login screen. That start is read from the
        // application's shadow.
        assertTrue(AppServer.runUntil(stepMs = 100) { shadowOf(app).nextStartedActivity?.component?.className == LoginActivity::class.java.name })

        logIn()
        // Rebuilt from the same intent, so the screen loads again with the user signed in.
        anchors = Robolectric.buildActivity(PopularAnchorsActivity::class.java, intent).setup().get()
        assertTrue(AppServer.runUntil { third() == "CBA观察员" })
        val follow = anchors.find<TextView>(R.id.tvAnchorFollow3)
        follow.performClick()
        // The button reads as followed right after the tap, before the server has answered.
        assertEquals(anchors.getString(R.string.anchor_follow_state_followed), follow.text.toString())
        // The server records the follow for the third anchor, id 100000020006.
        assertTrue(AppServer.runUntil { followsOnServer(100000020006) == "true" })
        // A second tap asks for confirmation before unfollowing. The test calls the dialog's
        // listener directly.
        follow.performClick()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).listener.onConfirm()
        assertTrue(AppServer.runUntil { followsOnServer(100000020006) == "false" })

        // Switches to the okami list, whose help icon opens the rule page.
        anchors.find<View>(R.id.tvOkamiTitle).performClick()
        anchors.find<View>(R.id.ivOkamiHelp).performClick()
        lateinit var rule: Intent
        // Keeps the started intent once it shows up.
        assertTrue(AppServer.runUntil { shadowOf(anchors).nextStartedActivity?.also { rule = it } != null })
        assertEquals(HtmlActivity::class.java.name, rule.component!!.className)
        val html = Robolectric.buildActivity(HtmlActivity::class.java, rule).setup().get()
        // The rule page's HTML is loaded as data into the WebView and names the ranking.
        assertTrue(shadowOf(html.find<WebView>(R.id.dWebView)).lastLoadDataWithBaseURL.data.contains("大神榜"))
    }
}
