/*
 * Robolectric tests start from MainActivity's home tab and follow taps into the expert hub, expert
 * pages, paid recommendations and the video screens. Helpers chain: firstPage lays out the home
 * page and returns its list header. hub taps the header's mid ad, and recommendation taps a row of
 * the hub's fact list. videoList and videoDetail tap the clip entry and its first video. After
 * each tap the tests wait with AppServer.runUntil, and several cross-check screens against the
 * server through ask, which calls LiveApi directly.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.home.fragment.AnchorHitRateFragment2
import app.home.fragment.DiaryReplyFragment
import app.home.fragment.ExpertHomepageFragment
import app.home.fragment.FirstHomePagerFragment
import app.home.fragment.HomeFragment
import app.home.fragment.RankFragment
import app.home.fragment.VideoListFragment
import app.live.adapter.AnchorHitRateAdapter
import app.live.adapter.CommentAdapter
import app.live.adapter.ExpertRecommendAdapter
import app.live.adapter.MatchAdapter
import app.live.adapter.VideoListAdapter
import app.live.util.ActivityJumpGuard
import app.live.util.KeyAccessChecker
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.CommentListResult
import com.evrobex.mitebex.model.UserListResult
import com.evrobex.mitebex.model.VideoInfoResult
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import common.app.module.fragment.ExpertDiaryFragment
import localserver.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

/** Experts and videos from the home page of the app's start, against the local server. */
@RunWith(RobolectricTestRunner::class)
class ExpertVideoJobsTest {
    /**
     * Shared with RoomTabs; started() reads this object's queue of started intents.
     */
    private val app = RoomTabs.app

    @Before
    fun server() {
        RoomTabs.reset()
        // exKeyFlag lives on an object and keeps its value between tests, so it is cleared to
        // start every test with no key state.
        KeyAccessChecker.exKeyFlag = null
    }

    /**
     * Non-null lookups that fail the test at once on a missing id.
     */
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!
    /**
     * Lays the whole window out at exactly 1080×1920, then lets work run for 300 ms in 50 ms
     * steps. This lets pager pages and rows created by layout exist before they are read.
     */
    private fun Activity.layOut() = window.decorView.run {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        AppServer.runUntil(stepMs = 50, timeoutMs = 300) { false }
    }

    /**
     * Laid out at 1080×4000 first, because an unlaid list has no holders; a position outside the
     * data fails on the !!.
     */
    private fun RecyclerView.clickRow(i: Int) {
        measure(0, 0); layout(0, 0, 1080, 4000)
        findViewHolderForAdapterPosition(i)!!.itemView.performClick()
    }

    /**
     * Consumes the next started intent and asserts it targets cls before building, setting up and
     * laying out that activity. Any earlier stray intent still queued fails the class check.
     */
    private fun <T : Activity> started(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { it.layOut() }
    }

    private fun logInAsSecondUser() {
        AppServer.logIn("13900139000", "b38c12de69a74dc943d4873922bab0ab")
    }

    /** The recommended page of the home tab, as the app opens on it. */
    private fun firstPage(): View {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // The pager's five pages must be set before layout creates the recommended page.
        assertTrue(AppServer.runUntil { home.view?.findViewById<ViewPager>(R.id.vpHomeViewPager)?.adapter?.count == 5 })
        main.layOut()
        // the page's header (banners, mid ad, entries) is a row of its list, which the pager leaves no height
        val page = home.childFragmentManager.fragments.filterIsInstance<FirstHomePagerFragment>().single().also {
            it.requireView().find<RecyclerView>(R.id.rvRecyclerView).run { measure(0, 0); layout(0, 0, 1080, 4000) }
        }
        // headerLayout!! fails when the adapter has no header.
        return (page.requireView().find<RecyclerView>(R.id.rvRecyclerView).adapter as BaseQuickAdapter<*, *>).headerLayout!!
    }

    /** The mid ad of the home page leads to the expert hub; its first tab ranks all experts. */
    private fun hub(): Pair<ExpertExplosivesActivity, RankFragment> {
        val mid = firstPage().find<View>(R.id.sdvMidAd)
        // The mid ad gets its click listener only after its data loads, so the click waits for the
        // listener.
        assertTrue(AppServer.runUntil(stepMs = 100) { mid.hasOnClickListeners() })
        ActivityJumpGuard.lastStartTime = 0L // the app ignores the same start within 2 s
        mid.performClick()
        val hub = started(ExpertExplosivesActivity::class.java)
        val rank = hub.supportFragmentManager.fragments.filterIsInstance<RankFragment>().first()
        // A non-empty fact list marks the hub as loaded; recommendation() relies on it to find
        // rows by id.
        assertTrue(AppServer.runUntil { rank.view != null && facts(rank).data.isNotEmpty() })
        return hub to rank
    }

    private fun facts(rank: RankFragment) = rank.requireView().find<RecyclerView>(R.id.rvFactList).adapter as MatchAdapter

    /** The recommendation's detail as a tap on the hub's list opens it. */
    private fun recommendation(id: String): MuckrakingActivity {
        val rank = hub().second
        // An unknown id gives index -1, and clickRow then fails on the null holder.
        rank.requireView().find<RecyclerView>(R.id.rvFactList).clickRow(facts(rank).data.indexOfFirst { it._id == id })
        return started(MuckrakingActivity::class.java).also { m -> assertTrue(AppServer.runUntil { m.recommend?._id == id }) }
    }

    /**
     * Both the model flag isShow == 1 and a visible reason must hold; the wait's result goes back
     * to the caller's assertTrue.
     */
    private fun unlocked(m: MuckrakingActivity) = AppServer.runUntil { m.recommend?.isShow == 1 && m.find<View>(R.id.tvReason).visibility == View.VISIBLE }

    /**
     * Sends one request to the SCORE domain through the app's own LiveApi and keeps the parsed
     * answer from the callback. A request that never answers fails the assert instead of hanging.
     */
    private fun <T : com.evrobex.mitebex.model.BaseResult> ask(path: String, params: Map<String, Any>, type: Class<T>): T {
        var answer: T? = null
        LiveApi.requestCached(app, path, params, null, object : ResultCallback<T>(type) {
            override fun handleData(response: T) { answer = response }
        }, LiveApi.ApiDomain.SCORE)
        assertTrue(AppServer.runUntil { answer != null })
        return answer!!
    }

    @Test
    fun hubRanksExpertsAndItsRadarListsIntelPerMatch() {
        val (hub, rank) = hub()
        // Three hub tabs.
        assertEquals(3, hub.find<ViewPager2>(R.id.vpContentViewPager).adapter!!.itemCount)
        assertTrue(AppServer.runUntil { rank.winRateRankAdapter.data.size == 5 })
        // The top win-rate entry is compared as one pair, uid with its shown value.
        assertEquals(100000020005L to "100%", rank.winRateRankAdapter.data[0].let { it.uid to it.value })
        assertEquals(listOf("t11", "t7", "t5", "t6"), facts(rank).data.map { it._id }) // newest first

        hub.find<View>(R.id.ivTab2).performClick()
        val radar = started(RadarListActivity::class.java)
        assertTrue(AppServer.runUntil { radar.mAdapter.data.size == 2 })
        radar.find<RecyclerView>(R.id.recyclerView).clickRow(0)
        val detail = started(RadarListDetailsActivity::class.java)
        // The radar row passes its match id and type as extras on the detail activity.
        assertEquals(3001L to 1, detail.gameId to detail.gameType)
        assertTrue(AppServer.runUntil { detail.find<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 2 })
        // Built with the default locale's "MM-dd" for today, so the expected text follows the
        // test's own clock.
        assertEquals("英超 " + SimpleDateFormat("MM-dd").format(Date()) + " 00:01", detail.find<TextView>(R.id.tvTime).text.toString()) // 3001 starts today at 00:01
    }

    @Test
    fun expertHomepageShowsHomeDiaryAndRepliesAndFollows() {
        logInAsSecondUser() // follows 100000020005, not 100000020001
        val rank = hub().second
        assertTrue(AppServer.runUntil { rank.winRankAdapter.data.size == 5 })
        rank.requireView().find<RecyclerView>(R.id.rvWinRank).clickRow(0)
        val page = started(ExpertPageActivity::class.java)
        // The first win-rank row is expert 100000020001, which this account does not follow.
        assertEquals(100000020001L, page.intent.getLongExtra("expert_id", 0))
        assertTrue(AppServer.runUntil { page.findViewById<ViewPager2>(R.id.viewPager)?.adapter?.itemCount == 3 })
        page.layOut()
        val frags = page.supportFragmentManager.fragments
        val home = frags.filterIsInstance<ExpertHomepageFragment>().single()
        assertTrue(AppServer.runUntil { (home.view?.findViewById<RecyclerView>(R.id.rvHistoryRecyclerView)?.adapter as ExpertRecommendAdapter?)?.data?.size == 4 })
        // Switched without animation, then laid out, so the page's fragment exists before the
        // lookup.
        page.find<ViewPager2>(R.id.viewPager).setCurrentItem(1, false)
        page.layOut()
        val diary = page.supportFragmentManager.fragments.filterIsInstance<ExpertDiaryFragment>().single()
        assertTrue(AppServer.runUntil { diary.communityAdapter.data.isNotEmpty() })
        // The diary must hold only this expert's posts.
        assertTrue(diary.communityAdapter.data.all { it.userInfo?.uid == 100000020001L })
        page.find<ViewPager2>(R.id.viewPager).setCurrentItem(2, false)
        page.layOut()
        val replies = page.supportFragmentManager.fragments.filterIsInstance<DiaryReplyFragment>().single()
        assertTrue(AppServer.runUntil { replies.view?.findViewById<RecyclerView>(R.id.rvReplyRecyclerView)?.adapter?.itemCount == 1 })

        val follow = page.find<TextView>(R.id.tvFollow)
        // The follow button first shows the add-attention string, as the account does not follow
        // this expert. Each click then flips the server's answer.
        assertEquals(page.getString(R.string.message_card_add_attention), follow.text.toString())
        follow.performClick()
        assertTrue(AppServer.runUntil { RoomTabs.follows() == "true" })
        follow.performClick()
        assertTrue(AppServer.runUntil { RoomTabs.follows() == "false" })
    }

    @Test
    fun couponsUnlockARecommendationAndItJoinsTheUnlockRecords() {
        logInAsSecondUser() // 80 coupons
        val m = recommendation("t7")
        // The lock panel is visible before paying.
        assertEquals(View.VISIBLE, m.find<View>(R.id.clUnlockView).visibility)
        m.find<View>(R.id.tvPayBtn).performClick()
        // tvLeft is the purchase dialog's confirm button, the same one the coupon paths below use.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvLeft)!!.performClick()
        assertTrue(unlocked(m))
        assertEquals("勇士背靠背作战，湖人主场轮换充足。", m.find<TextView>(R.id.tvReason).text.toString())

        // A fresh hub, opened the same way, whose third tab leads to the unlock records.
        val (hub, _) = hub()
        hub.find<View>(R.id.ivTab3).performClick()
        val records = started(UnlockRecordActivity::class.java)
        val list = records.supportFragmentManager.fragments.filterIsInstance<AnchorHitRateFragment2>().single()
        // t7 must be among the records; neither its position nor the other rows are checked.
        assertTrue(AppServer.runUntil { (list.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter as AnchorHitRateAdapter?)?.data?.any { it._id == "t7" } == true })
    }

    @Test
    fun followOrTheSecretKeyUnlockAndTooFewCouponsLeadToTheTaskCenter() {
        logInAsSecondUser()
        val byFollow = recommendation("t5")
        byFollow.find<View>(R.id.tvPayBtn).performClick()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).listener.onConfirm()
        assertTrue(unlocked(byFollow))

        val byKey = recommendation("t6")
        byKey.find<View>(R.id.tvPayBtn).performClick()
        val keyDialog = ShadowDialog.getLatestDialog()
        keyDialog.findViewById<EditText>(R.id.etKey)!!.setText("123456")
        // A wrong key shows error text, and isShow stays 0 after it.
        assertTrue(AppServer.runUntil { keyDialog.findViewById<TextView>(R.id.tvReport)!!.text.isNotEmpty() })
        assertEquals(0, byKey.recommend?.isShow)
        keyDialog.findViewById<EditText>(R.id.etKey)!!.setText("888888")
        assertTrue(unlocked(byKey))

        val tooDear = recommendation("t11")
        tooDear.find<View>(R.id.tvPayBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvLeft)!!.performClick()
        // With too few coupons a ConfirmDialog replaces the purchase dialog, and confirming it
        // opens the task center.
        assertTrue(AppServer.runUntil { ShadowDialog.getLatestDialog() is ConfirmDialog })
        (ShadowDialog.getLatestDialog() as ConfirmDialog).listener.onConfirm()
        assertEquals(TaskCenterActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The recommendation stays locked.
        assertEquals(0, tooDear.recommend?.isShow)
    }

    /**
     * The list screen's pager needs three pages; its first fragment must show three videos before
     * it is returned.
     */
    private fun videoList(): VideoListFragment {
        firstPage().find<View>(R.id.tvClip).performClick()
        val list = started(VideoListActivity::class.java)
        assertTrue(AppServer.runUntil { list.findViewById<ViewPager>(R.id.vpHomeViewPager)?.adapter?.count == 3 })
        list.layOut()
        val all = list.supportFragmentManager.fragments.filterIsInstance<VideoListFragment>().first()
        val rv = all.requireView().find<RecyclerView>(R.id.rvRecyclerView)
        assertTrue(AppServer.runUntil { (rv.adapter as VideoListAdapter).data.size == 3 })
        return all
    }

    private fun videoDetail(): VideoDetailActivity {
        // Row 0 is video 5001, as the detail test asserts.
        videoList().requireView().find<RecyclerView>(R.id.rvRecyclerView).clickRow(0)
        return started(VideoDetailActivity::class.java)
    }

    @Test
    fun videoListKeepsItsRowsWhenARefreshFails() {
        val list = videoList().requireView()
        val rv = list.find<RecyclerView>(R.id.rvRecyclerView)
        val refresh = list.find<SmartRefreshLayout>(R.id.refreshLayout)
        val toasts = ShadowToast.shownToastCount()
        // With the server stopped, the refresh can only fail.
        LocalApiServer.stop()
        // autoRefresh returns true when the refresh actually starts.
        assertTrue(refresh.autoRefresh())
        assertTrue(AppServer.runUntil(stepMs = 50) { ShadowToast.shownToastCount() > toasts && refresh.state == RefreshState.None }) // the failure's toast
        // The failure leaves the three rows and the list shown.
        assertTrue(rv.visibility == View.VISIBLE && (rv.adapter as VideoListAdapter).data.size == 3)
    }

    @Test
    fun videoDetailPlaysShowsRelatedAndCommentsAndCountsTheClickAndTheTask() {
        AppServer.logIn()
        // The click count before opening is the baseline; opening must raise it by exactly one.
        val clicks = ask("api/v1.5/video/info", mapOf("videoId" to 5001), VideoInfoResult::class.java).data!!.video_info!!.click_num
        val detail = videoDetail()
        assertEquals(5001L, detail.intent.getLongExtra("video_id_key", 0))
        val related = detail.find<RecyclerView>(R.id.rvDependentVideos)
        // Only 5003 is related, so the video itself is left out.
        assertTrue(AppServer.runUntil { (related.adapter as VideoListAdapter).data.map { it.id } == listOf(5003L) })
        val hot = detail.find<RecyclerView>(R.id.rvHotComments).adapter as CommentAdapter
        assertTrue(AppServer.runUntil { hot.data.isNotEmpty() })
        // Every hot comment has likes, and the likes are in descending order.
        assertTrue(hot.data.all { it.zanNum > 0 } && hot.data.map { it.zanNum } == hot.data.map { it.zanNum }.sortedDescending())
        assertEquals(clicks + 1, ask("api/v1.5/video/info", mapOf("videoId" to 5001), VideoInfoResult::class.java).data!!.video_info!!.click_num)
        // Task 1009 must have been counted at least once after the video opened.
        assertTrue(ask("live-api/v2.3.0/task/getUserList", emptyMap(), UserListResult::class.java).data!!.single { it.id == 1009 }.currentTime!! >= 1)

        val newest = detail.find<RecyclerView>(R.id.rvNewestComments).adapter as CommentAdapter
        // A full first page of ten newest comments.
        assertTrue(AppServer.runUntil { newest.data.size == 10 })
        val total = detail.find<TextView>(R.id.tvCommentItemBadge).text.toString().toInt()
        val input = detail.find<EditText>(R.id.acetInput)
        input.setText("好球！")
        // Sending is done through the keyboard's send action, not a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertTrue(AppServer.runUntil { newest.data.first().content == "好球！" })
        // The badge goes up by exactly one, for example 14 to "15".
        assertEquals((total + 1).toString(), detail.find<TextView>(R.id.tvCommentItemBadge).text.toString())

        // Index 1, since index 0 is the comment just sent.
        val liked = newest.data[1]
        detail.find<RecyclerView>(R.id.rvNewestComments).run { measure(0, 0); layout(0, 0, 1080, 8000) }
        detail.find<RecyclerView>(R.id.rvNewestComments).findViewHolderForAdapterPosition(1)!!.itemView.find<View>(R.id.ib_zan).performClick()
        assertTrue(AppServer.runUntil {
            // single() requires the liked comment to be on page 1 exactly once, and its isZan must
            // be 1.
            ask("api/v1.4/video/getComment", mapOf("videoId" to 5001, "page" to 1, "limit" to 10), CommentListResult::class.java).data.data.single { it.id == liked.id }.isZan == 1
        })
    }

    @Test
    fun commentsPageOnLoadMoreUntilTheLastPage() {
        val detail = videoDetail()
        val newest = detail.find<RecyclerView>(R.id.rvNewestComments).adapter as CommentAdapter
        assertTrue(AppServer.runUntil { newest.data.size == 10 })
        // The server's total sets how far one load-more can go.
        val total = ask("api/v1.4/video/getComment", mapOf("videoId" to 5001, "page" to 1, "limit" to 10), CommentListResult::class.java).data.total!!
        val refresh = detail.find<SmartRefreshLayout>(R.id.refreshLayout)
        assertTrue(refresh.autoLoadMore()) // the pull-up, through the layout's footer
        // Two pages hold at most 20 rows: a total of 14 stops at 14, and a total of 25 stops at
        // 20.
        assertTrue(AppServer.runUntil { newest.data.size == minOf(total, 20) })
        // No row may repeat across the two pages.
        assertEquals(newest.data.map { it.id }.distinct().size, newest.data.size)
        // tvNoData is INVISIBLE while more pages remain and VISIBLE once the last page is loaded.
        assertEquals(if (total > 20) View.INVISIBLE else View.VISIBLE, detail.find<View>(R.id.tvNoData).visibility)
    }
}
