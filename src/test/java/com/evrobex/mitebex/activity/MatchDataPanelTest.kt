/*
 * Checks the in-room match data panel and the home-team support vote. After login the room is
 * opened and must first receive its ball info; the data button then builds a pager whose football
 * page lists the expected players, and the chat fragment shows its vote block with the home count.
 * The count is read back from the server's gameInfo for game 3001 around each tap, so a first tap
 * must add one and a second tap by the same user must add nothing.
 */
package com.evrobex.mitebex.activity

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.fragment.MatchFootBallFragment
import com.evrobex.mitebex.model.FbInfoBeanResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import com.evrobex.mitebex.activity.RoomTabs.ask
import com.evrobex.mitebex.AppServer.logIn
import com.evrobex.mitebex.activity.RoomTabs.openRoom

/** The match data panel inside the room and the team support vote. */
@RunWith(RobolectricTestRunner::class)
class MatchDataPanelTest {
    /**
     * Only the reset runs before each test; logging in is done inside the test itself.
     */
    @Before
    fun server() = RoomTabs.reset()

    @Test
    fun dataPanelShowsTheMatchTabsAndTheSupportVoteCountsOncePerUser() {
        logIn()
        val room = openRoom()
        // The data button is tapped only once the room holds its ball info.
        assertTrue(AppServer.runUntil(stepMs = 50) { room.ballInfo != null })
        room.findViewById<View>(R.id.rlDataBtn)!!.performClick()
        val pager = room.findViewById<ViewPager2>(R.id.vpDataContentViewPager)!!
        assertTrue(AppServer.runUntil(stepMs = 50) { pager.adapter != null })
        assertTrue(AppServer.runUntil(stepMs = 50) { room.supportFragmentManager.fragments.filterIsInstance<MatchFootBallFragment>().firstOrNull()?.let { f ->
            f.view != null && f.mLiveAdapter.data.map { it.name }.toSet() == setOf("哈兰德", "赖斯") } == true })
        val chat = room.findChatFragment()!!
        assertTrue(AppServer.runUntil { chat.view?.findViewById<View>(R.id.in_prophesy)?.visibility == View.VISIBLE })
        // Reads the home support count from the server, not the screen, and parses it from its
        // string form.
        fun supporters() = ask("api/v1/fbdata/gameInfo", mapOf("gameId" to 3001), FbInfoBeanResult::class.java) { it.data?.teamSupport?.home?.toString() }!!.toInt()
        val before = supporters()
        assertEquals("$before", chat.requireView().findViewById<TextView>(R.id.tvHomeNum)!!.text.toString())
        chat.requireView().findViewById<View>(R.id.tvHome)!!.performClick()
        assertTrue(AppServer.runUntil { supporters() == before + 1 })
        chat.requireView().findViewById<View>(R.id.tvHome)!!.performClick() // one vote a user
        // The condition never holds, so this waits the full 500 ms, long enough for a second vote
        // to land if the server counted it.
        AppServer.runUntil(timeoutMs = 500) { false }
        assertEquals(before + 1, supporters())
    }
}
