/*
 * Drives a room's tabs as the viewer and as the anchor, through AppServer's local server and
 * RoomTabs' helpers. The first test follows and unfollows an anchor from a post's detail page and
 * checks the fan count and follow-to-see posts. The second publishes a post as the anchor. The
 * third sends a gift, then checks the week and month gift ranks and the hit-rate tab. It then has
 * the anchor post a tip that reaches the viewer's chat. Each screen opened is built from the
 * intent its parent recorded.
 */
package com.evrobex.mitebex.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.fragment.AnchorHitRateFragment
import app.home.fragment.GiftRankFragment
import app.live.adapter.AnchorHitRateAdapter
import app.live.adapter.DynamicItemAdapter
import app.live.adapter.GiftRankAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.StringDataResult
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

import com.evrobex.mitebex.activity.RoomTabs.app
import com.evrobex.mitebex.activity.RoomTabs.fans
import com.evrobex.mitebex.activity.RoomTabs.follows
import com.evrobex.mitebex.activity.RoomTabs.holder
import com.evrobex.mitebex.AppServer.logIn
import com.evrobex.mitebex.activity.RoomTabs.openRoom
import com.evrobex.mitebex.activity.RoomTabs.tab

/** The room's anchor tab, its posts, publishing, gift rank and hit rate. */
@RunWith(RobolectricTestRunner::class)
class AnchorTabTest {
    @Before
    fun server() = RoomTabs.reset()

    @Test
    fun anchorTabShowsThePostsAndAPostsFollowButtonFollowsThroughTheServer() {
        logIn()
        val room = openRoom()
        val tab = room.tab { room.anchorInfoFragment }
        val posts = tab.requireView().findViewById<RecyclerView>(R.id.rvData)!!
        val adapter = posts.adapter as DynamicItemAdapter
        // This is looked up again on each call, because the tab reloads its list and replaces the
        // items.
        fun post(id: Long) = adapter.data.first { it.id == id }
        assertTrue(AppServer.runUntil { adapter.data.map { it.id }.containsAll(listOf(7001L, 7002L)) })
        assertTrue(post(7002).visiable) // "follow to see", and the viewer follows
        posts.holder(adapter.data.indexOf(post(7001))).findViewById<View>(R.id.tvMsgReward)!!.performClick()
        // Robolectric does not start the detail page itself, so it is built from the intent that
        // the click recorded.
        val post = Robolectric.buildActivity(AnchorDynamicDetailActivity::class.java, shadowOf(room).nextStartedActivity).setup().get()
        assertTrue(AppServer.runUntil { post.isFollowed && post.tvTitleText.text.toString() == "曼城vs阿森纳赛前分析" })
        // This is kept as the count before unfollowing, so the changes of −1 and then back can be
        // checked.
        val fans = fans()!!.toInt()
        post.tvTitleText.rootView.findViewById<View>(R.id.tvFollow)!!.performClick()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).listener.onConfirm()
        assertTrue(AppServer.runUntil { follows() == "false" })
        assertEquals(fans - 1, fans()!!.toInt())
        // the anchor tab reloads: the follow-to-see post now hides its text
        assertTrue(AppServer.runUntil { adapter.data.any { it.id == 7002L } && !post(7002).visiable })
        post.tvTitleText.rootView.findViewById<View>(R.id.tvFollow)!!.performClick()
        assertTrue(AppServer.runUntil { follows() == "true" && post.isFollowed })
        assertEquals(fans, fans()!!.toInt())
    }

    @Test
    fun theAnchorPublishesAPostThatItsTabThenLists() {
        // This account is the room's anchor, so the publish row is expected to be visible.
        logIn("13700000001")
        val room = openRoom()
        val tab = room.tab { room.anchorInfoFragment }
        val publish = tab.requireView().findViewById<View>(R.id.rlPublishData)!!
        assertEquals(View.VISIBLE, publish.visibility)
        publish.performClick()
        val screen = Robolectric.buildActivity(PublishDynamicActivity::class.java, shadowOf(room).nextStartedActivity).setup().get()
        screen.findViewById<EditText>(R.id.etTitle)!!.setText("赛后复盘")
        screen.findViewById<TextView>(R.id.tvSend)!!.performClick()
        // Only the title was filled in, so the send is expected to stop with the empty-content
        // toast.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.etContent)!!.setText("曼城控球六成，赢得不意外")
        Thread.sleep(1100) // a second tap within 1 s is dropped
        screen.findViewById<TextView>(R.id.tvSend)!!.performClick()
        assertTrue(AppServer.runUntil { screen.isFinishing })
        val adapter = tab.requireView().findViewById<RecyclerView>(R.id.rvData)!!.adapter as DynamicItemAdapter
        // The new post is expected at the head of the tab's list.
        assertTrue(AppServer.runUntil { adapter.data.firstOrNull()?.title == "赛后复盘" })
    }

    @Test
    fun giftRankCountsTheGiftsSentThisWeekOrMonthAndTheHitRateTabShowsTheRecord() {
        logIn()
        var sent = false
        // The gift is bought before the room opens, so the rank the room loads counts it.
        LiveApi.buyGift(app, 3, 1, 1001, object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
            override fun handleData(response: StringDataResult) { sent = true }
        })
        assertTrue(AppServer.runUntil { sent })
        val room = openRoom()
        // The exposure slot holds the gift rank here; the cast is to its type.
        val rank = room.tab { room.exposureFragment as GiftRankFragment? }
        val ranks = rank.requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter as GiftRankAdapter
        // 篮球老李's gift is 12 days old: in the month's rank only
        assertTrue(AppServer.runUntil { ranks.data.map { it.nickname }.containsAll(listOf("违规用户", "球迷小王")) })
        assertTrue(ranks.data.none { it.nickname == "篮球老李" })
        rank.requireView().findViewById<View>(R.id.tvMonth)!!.performClick()
        assertTrue(AppServer.runUntil { ranks.data.map { it.nickname }.containsAll(listOf("篮球老李", "违规用户", "球迷小王")) })
        val hits = room.tab { room.anchorTabFragment as AnchorHitRateFragment? }
        assertTrue(AppServer.runUntil { hits.requireView().findViewById<TextView>(R.id.tvCenterValue)!!.text.toString() == "75%" })
        assertEquals("50%", hits.requireView().findViewById<TextView>(R.id.tvLeftValue)!!.text.toString())
        // Three of the four entries are 1 and one is −1. That is the same share as the 75% centre
        // value.
        assertEquals(listOf(1, -1, 1, 1), hits.nearly10Adapter.data)

        // the anchor's list holds his tips; one he posts comes to this viewer's chat as its card (the IM here is the viewer's)
        val card = room.tab { room.findChatFragment() }.requireView()
        logIn("13700000001")
        val own = openRoom()
        own.tab { own.findChatFragment() }.requireView().findViewById<View>(R.id.ivExposureList)!!.performClick()
        val tips = own.findViewById<RecyclerView>(R.id.rvExposureList)!!
        // The anchor's tips are expected in this order, so holder(0) below picks the first.
        assertTrue(AppServer.runUntil { (tips.adapter as AnchorHitRateAdapter).data.map { it.title } == listOf("曼城让一球", "皇马巴萨大2.5", "海港不败", "拜仁主胜") })
        tips.holder(0).performClick()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).listener.onConfirm()
        // The card is expected to appear in the viewer's chat while the anchor's own tip list
        // closes.
        assertTrue(AppServer.runUntil { card.findViewById<View>(R.id.in_data)!!.visibility == View.VISIBLE && own.findViewById<View>(R.id.clMain)!!.visibility == View.GONE })
        assertEquals("曼城让一球", card.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
    }
}
