/*
 * Tests the prediction game inside a live room. RoomTabs helpers reset the server, open a room,
 * reach the prophesy fragment and place bets. The first test follows a 100-point bet through the
 * points counter, the question's option count and the user's own log, then through the leaderboard
 * to one user's history. The second checks that three refused bets leave the points text
 * unchanged. Both tests wait for the three questions to load before betting.
 */
package com.evrobex.mitebex.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.ProphesyListAdapter
import app.live.adapter.ProphesyLogAdapter
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import app.live.util.ToastUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import com.evrobex.mitebex.activity.RoomTabs.bet
import com.evrobex.mitebex.activity.RoomTabs.holder
import com.evrobex.mitebex.AppServer.logIn
import com.evrobex.mitebex.activity.RoomTabs.openRoom
import com.evrobex.mitebex.activity.RoomTabs.prophesy

/** The prediction game, its bets, log and leaderboard. */
@RunWith(RobolectricTestRunner::class)
class ProphesyTest {
    /**
     * RoomTabs.reset prepares the server for each test.
     */
    @Before
    fun server() = RoomTabs.reset()

    @Test
    fun aPredictionBetStakesPointsAndShowsInMyLogAndTheLeaderboardOpensAUsersHistory() {
        logIn()
        val room = openRoom()
        val game = prophesy(room)
        val list = game.requireView().findViewById<RecyclerView>(R.id.rvProphesy)!!
        assertTrue(AppServer.runUntil { (list.adapter as ProphesyListAdapter).data.size == 3 })
        val points = game.requireView().findViewById<TextView>(R.id.tvIntegral)!!
        val before = points.text.toString().toInt()
        game.bet(0, "100")
        // The counter must drop by the stake: for example, 500 before becomes "400".
        assertTrue(AppServer.runUntil { points.text.toString() == "${before - 100}" })
        assertEquals(1, (list.adapter as ProphesyListAdapter).data[0].data.optionNum)
        game.requireView().findViewById<View>(R.id.tvRight)!!.performClick()
        // After tvRight is clicked, the same list holds a ProphesyLogAdapter, and the user's entry
        // must show this bet's title and its 100 points.
        val log = list.adapter as ProphesyLogAdapter
        assertTrue(AppServer.runUntil { log.data.map { it.title to it.point }.contains("全场胜负" to 100) })
        game.requireView().findViewById<View>(R.id.tvRank)!!.performClick()
        // The leaderboard is started from the room activity, so its Intent comes from the room's
        // shadow.
        val rank = Robolectric.buildActivity(ProphesyRankActivity::class.java, shadowOf(room).nextStartedActivity).setup().get()
        val top = rank.findViewById<View>(R.id.tavAnchor1)!!
        assertTrue(AppServer.runUntil { rank.findViewById<TextView>(R.id.tvAnchorName1)!!.text.toString() == "篮球老李" })
        top.performClick()
        val history = Robolectric.buildActivity(ProphesyUserListActivity::class.java, shadowOf(rank).nextStartedActivity).setup().get()
        val rows = history.findViewById<RecyclerView>(R.id.rvProphesy)!!.adapter as ProphesyLogAdapter
        // The history must hold exactly one row, with result 1 and getPoint 60.
        assertTrue(AppServer.runUntil { rows.data.map { it.result to it.getPoint } == listOf(1 to 60) })
    }

    @Test
    fun aBetBelowTheMinimumAboveTheBalanceOrOnAClosedQuestionTakesNoPoints() {
        logIn()
        val game = prophesy(openRoom())
        val list = game.requireView().findViewById<RecyclerView>(R.id.rvProphesy)!!
        assertTrue(AppServer.runUntil { (list.adapter as ProphesyListAdapter).data.size == 3 })
        val points = game.requireView().findViewById<TextView>(R.id.tvIntegral)!!.text.toString()
        // Resetting lastToastTime lets the first toast show at once.
        ToastUtils.lastToastTime = 0L
        // The dialog returned by bet is dismissed before the next bet.
        game.bet(1, "5").dismiss()
        assertEquals("最低参与10Q券", ShadowToast.getTextOfLatestToast())
        Thread.sleep(600) // toasts closer than 0.5 s are dropped
        game.bet(1, "5000").dismiss()
        assertTrue(AppServer.runUntil { ShadowToast.getTextOfLatestToast() == "积分不足" })
        // Waits 200 ms on a condition that never holds, only so that pending work can run. The
        // result is ignored.
        AppServer.runUntil(timeoutMs = 200) { false }
        // Clicking the option of the question at position 2 must open no bet dialog. The tag
        // lookup below checks this.
        list.holder(2).findViewById<View>(R.id.layout_prophesy_option_container)!!.performClick() // closed: no dialog
        AppServer.runUntil(timeoutMs = 200) { false }
        assertEquals(null, game.childFragmentManager.findFragmentByTag("LiveDetailActivityProphesy"))
        assertEquals(points, game.requireView().findViewById<TextView>(R.id.tvIntegral)!!.text.toString())
    }
}
