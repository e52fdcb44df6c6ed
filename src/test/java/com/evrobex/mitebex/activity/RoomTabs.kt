/*
 * Shared steps for the room tests under Robolectric against the local AppServer. reset clears
 * singletons that outlast a test, and ask reads the server's own answer through the app's LiveApi
 * so a test can compare it with a screen. openRoom goes from MainActivity's home pager to the
 * first football room. tab, holder, prophesy and bet then drive views inside that room, and most
 * of them wait with AppServer.runUntil and assert that what they waited for arrived.
 */
package com.evrobex.mitebex.activity

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.home.fragment.HomeFragment
import app.home.fragment.ProphesyFragment
import app.home.fragment.RoomListFragment
import app.live.adapter.RoomAdapter
import app.live.util.ActivityJumpGuard
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import app.live.util.UserSession
import app.score.adapter.FragmentListAdapter
import app.ui.dialog.ProphesyIntegralDialog
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.RoomDetailResult
import com.evrobex.mitebex.model.StringDataResult
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** The live room's tabs from the home tab against the local server: what their tests share. */
object RoomTabs {
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    fun reset() {
        AppServer.start()
        UserSession.instance.saveUserInfo(null)
        // These times outlast one test; 0 puts them as far back as possible, so a toast or screen
        // start from an earlier test does not count as a recent one.
        ToastUtils.lastToastTime = 0L
        ActivityJumpGuard.lastStartTime = 0L // the app drops a second start of the same screen within 2 s
    }

    /**
     * Blocks until handleData runs. A null from read is stored as "", because null in answer means
     * nothing has arrived yet. A request that never reaches handleData fails the assertTrue once
     * runUntil gives up, so an answer that is returned is never null.
     */
    fun <T> ask(path: String, params: Map<String, Any>, type: Class<T>, read: (T) -> String?): String? where T : com.evrobex.mitebex.model.BaseResult {
        var answer: String? = null
        LiveApi.requestCached(app, path, params, null, object : ResultCallback<T>(type) {
            override fun handleData(response: T) { answer = read(response) ?: "" }
        })
        assertTrue(AppServer.runUntil { answer != null })
        return answer
    }

    /**
     * The server's own view for comparing with the screen: whether user 100000020001 is followed,
     * and the fan count of room 1001's anchor as text, or "" where a part is missing.
     */
    fun follows() = ask("live-api/v1.5.9/attentions/hasFollow", mapOf("uid" to 100000020001), StringDataResult::class.java) { it.data }
    fun fans() = ask("live-api/v1.5.9/room/detail", mapOf("roomId" to 1001), RoomDetailResult::class.java) { it.data?.anchor?.fans?.toString() }

    /**
     * Home tab, football page, its first room (1001): the room opens with the Intent the app sends.
     * The screens it opens are added to opened, for a test that closes them.
     */
    fun openRoom(opened: MutableList<ActivityController<*>> = mutableListOf()): LiveDetailActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).also { opened += it }.setup().get()
        val home = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        assertTrue(AppServer.runUntil { home.view?.findViewById<ViewPager>(R.id.vpHomeViewPager)?.adapter?.count == 5 })
        home.requireView().findViewById<ViewPager>(R.id.vpHomeViewPager)!!.currentItem = 1
        // A fixed 500 ms of looper steps, because the condition never holds, so the pager can
        // create page 1's fragments before they are searched.
        AppServer.runUntil(stepMs = 50, timeoutMs = 500) { false }
        val page = home.childFragmentManager.fragments.filterIsInstance<RoomListFragment>().single { it.tagId == 1L }
        val rv = page.requireView().findViewById<RecyclerView>(R.id.rvRecyclerView)!!
        assertTrue(AppServer.runUntil { (rv.adapter as RoomAdapter).data.isNotEmpty() })
        // The list is measured unbounded and laid out on a 1080 by 1920 frame so it binds a holder
        // for position 0; without that the holder is missing and !! throws.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 1920)
        ActivityJumpGuard.lastStartTime = 0 // a tap, not a double tap
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // performClick only records the started Intent in the shadow; the room is built here from
        // that Intent, so it gets the extras the app put in.
        return Robolectric.buildActivity(LiveDetailActivity::class.java, shadowOf(main).nextStartedActivity).also { opened += it }.setup().get()
    }

    /** Swipes the room's tab pager to the fragment and waits for its view. */
    fun <F : Fragment> LiveDetailActivity.tab(of: () -> F?): F {
        // of is asked again on each step, because the fragment may come later; the adapter is
        // needed because the page index is looked up in its fragments list.
        assertTrue(AppServer.runUntil(stepMs = 50) { of() != null && findViewById<ViewPager2>(R.id.vpContentViewPager)?.adapter != null })
        val pager = findViewById<ViewPager2>(R.id.vpContentViewPager)!!
        pager.currentItem = (pager.adapter as FragmentListAdapter).fragments.indexOf(of()!!)
        assertTrue(AppServer.runUntil(stepMs = 50) { of()!!.view != null })
        return of()!!
    }

    /**
     * Without a layout no holder is bound; a row that falls off the 1080 by 1920 frame has none
     * either, and !! throws.
     */
    fun RecyclerView.holder(position: Int): View {
        measure(0, 0); layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun prophesy(room: LiveDetailActivity): ProphesyFragment {
        assertTrue(AppServer.runUntil(stepMs = 50) { room.findChatFragment()?.view?.findViewById<View>(R.id.ivTheProphet) != null })
        room.findChatFragment()!!.requireView().findViewById<View>(R.id.ivTheProphet)!!.performClick()
        assertTrue(AppServer.runUntil { room.supportFragmentManager.fragments.filterIsInstance<ProphesyFragment>().firstOrNull()?.view != null })
        return room.supportFragmentManager.fragments.filterIsInstance<ProphesyFragment>().single()
    }

    /** Taps a question's first option and stakes the points in the dialog that opens. */
    fun ProphesyFragment.bet(row: Int, points: String): ProphesyIntegralDialog {
        requireView().findViewById<RecyclerView>(R.id.rvProphesy)!!.holder(row).findViewById<View>(R.id.layout_prophesy_option_container)!!.performClick()
        var found: ProphesyIntegralDialog? = null
        // The dialog is looked up under its tag in this fragment's child manager and held in
        // found, so the instance returned is the one whose view was seen.
        assertTrue(AppServer.runUntil { (childFragmentManager.findFragmentByTag("LiveDetailActivityProphesy") as ProphesyIntegralDialog?)?.also { found = it }?.view != null })
        val dialog = found!!
        dialog.requireView().findViewById<EditText>(R.id.edIntegral)!!.setText(points)
        dialog.requireView().findViewById<View>(R.id.tvSure)!!.performClick()
        return dialog
    }
}
