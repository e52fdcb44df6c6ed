/*
 * Checks the push calls logged under the XGPush tag and the screens that links open. Each test
 * starts with the server up and no stored user. push returns every message logged under that tag,
 * so the first test sees the tag set at start, then the account bind after login and the unbind
 * after logout. link builds an Intent whose data holds only the given encoded query. That query
 * carries the parameters for MainActivity, MessageCategoryActivity, CompetitionDetailsActivity and
 * LiveDetailActivity.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.live.util.UserSession
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.widgets.HomeTabItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Push registration and the links that a push click or a shared link opens. */
@RunWith(RobolectricTestRunner::class)
class PushAndLinksTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        AppServer.start()
        UserSession.instance.saveUserInfo(null)
    }

    private fun push() = ShadowLog.getLogsForTag("XGPush").map { it.msg }

    private fun link(cls: Class<out Activity>, query: String) =
        Intent(app, cls).setData(Uri.Builder().encodedQuery(query).build())

    @Test
    fun pushRegistersAtTheAppsStartAndFollowsLoginAndLogout() {
        // Before any login, the tag registration must be the only push call logged.
        assertEquals(listOf("setTags [Official]"), push())
        loginAs("13900139000", "qwe456")
        assertEquals("bindAccount 100000010002", push().last())
        AppServer.tap(launch(SettingActivity::class.java).v(R.id.tvLogout))
        assertEquals("delAccount 100000010002", push().last())
    }

    @Test
    fun linksOpenTheTabTheListTheMatchAndTheRoomTab() {
        // Main's index picks a tab; one past the tabs keeps the first
        for ((index, tab) in listOf(2 to 2, 9 to 0)) {
            val row = launch(MainActivity::class.java, link(MainActivity::class.java, "index=$index")).v<LinearLayout>(R.id.llItems)
            assertTrue("index=$index", (row.getChildAt(tab) as HomeTabItem).isSelected)
        }

        AppServer.logIn() // the messages are a user's
        val categories = launch(MessageCategoryActivity::class.java, link(MessageCategoryActivity::class.java, "type=3"))
        // A type query makes the category screen go straight on to that category's list, carrying
        // the id as a long extra.
        val list = shadowOf(categories).nextStartedActivity
        assertEquals(MessageListActivity::class.java.name, list.component!!.className)
        assertEquals(3L, list.getLongExtra("system_message_type_id_key", 0))

        val match = launch(CompetitionDetailsActivity::class.java, link(CompetitionDetailsActivity::class.java, "match_type=1&match_id=3001"))
        assertTrue(AppServer.runUntil { match.findViewById<TextView>(R.id.tvHomeTeamName)?.text?.toString() == "曼城" })

        // The controller is kept so the room can be paused, stopped and destroyed at the end.
        val room = Robolectric.buildActivity(LiveDetailActivity::class.java, link(LiveDetailActivity::class.java, "room_id=1001&index=1")).setup()
        assertTrue(AppServer.runUntil { room.get().findViewById<ViewPager2>(R.id.vpContentViewPager)?.adapter != null })
        // index=1 selects the second page of the room's pager.
        assertEquals(1, room.get().v<ViewPager2>(R.id.vpContentViewPager).currentItem)
        room.pause().stop().destroy()
    }
}
