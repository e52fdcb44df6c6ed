/*
 * Checks MainActivity's bottom tabs, the extra that picks a tab on launch, leaving with a second
 * back press, the update dialog, and the notice for a finished match. Each test starts the local
 * server and launches the activity through setup. Tab events are collected through EventBus
 * subscriptions that are active only while the test is registered.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.live.util.MmkvStore
import app.live.util.UpdateChecker
import app.ui.dialog.UpdateDialog
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.MainTabChangedEvent
import com.evrobex.mitebex.model.MainTabClickAgain
import com.evrobex.mitebex.model.WatchMatchBean
import com.evrobex.mitebex.widgets.HomeTabItem
import com.evrobex.mitebex.widgets.MatchFinishNoticeView
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<Any>()

    @Subscribe
    fun onTabChanged(event: MainTabChangedEvent) { events += event }

    @Subscribe
    fun onTabClickAgain(event: MainTabClickAgain) { events += event }

    @Before
    fun server() { AppServer.start() }

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /**
     * The tabs are the children of the llItems row, each cast to HomeTabItem.
     */
    private fun tabs(main: MainActivity) = main.requireViewById<LinearLayout>(R.id.llItems).let { row ->
        (0 until row.childCount).map { row.getChildAt(it) as HomeTabItem }
    }

    /**
     * A tab counts as shown when its fragment is added and not hidden.
     */
    private fun shown(tab: HomeTabItem) = tab.fragment!!.let { it.isAdded && !it.isHidden }

    @Test
    fun tabsSwitchAndReselect() {
        val tabs = tabs(launch())
        assertEquals(5, tabs.size)
        assertTrue(shown(tabs[0]))
        EventBus.getDefault().register(this)
        try {
            // The first click switches from tab 0 to tab 2, and the second is a click on the
            // already selected tab.
            tabs[2].performClick()
            tabs[2].performClick()
        } finally {
            EventBus.getDefault().unregister(this)
        }
        // Runs work posted to the main looper so that the tab state has settled before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(tabs[2].isSelected && shown(tabs[2]))
        assertFalse(tabs[0].isSelected || shown(tabs[0]))
        // The switch event carries the old and new indexes, and the repeat click posts its own
        // event.
        assertEquals(listOf(MainTabChangedEvent(0, 2), MainTabClickAgain(2)), events)
    }

    @Test
    fun navigationExtraPicksTheTab() {
        val tabs = tabs(launch(Intent(app, MainActivity::class.java)
            .putStringArrayListExtra("navigate_to_main_fragments", arrayListOf("HomeDataFragment"))))
        assertTrue(tabs[3].isSelected && shown(tabs[3]))
        assertFalse(tabs[0].fragment!!.isAdded)
    }

    @Test
    fun secondBackWithinTheTimeExits() {
        val main = launch()
        // The first back press only arms the exit; a second one soon after finishes the activity.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun dailyUpdateCheckShowsTheNewerVersionAndDownloadsIt() {
        val main = launch()
        // The check runs on launch and shows the dialog under the "update_fragment" tag.
        assertTrue(AppServer.runUntil(stepMs = 100) { main.supportFragmentManager.findFragmentByTag("update_fragment") != null })
        val dialog = main.supportFragmentManager.findFragmentByTag("update_fragment") as UpdateDialog
        assertTrue(dialog.requireView().requireViewById<TextView>(R.id.tvLabel).text.endsWith("2.5.0"))
        // The day of the check is stored under "show_dialog_key", formatted with
        // UpdateChecker.dateFormat.
        assertEquals(UpdateChecker.dateFormat.format(System.currentTimeMillis()), MMKV.defaultMMKV().decodeString("show_dialog_key"))

        dialog.requireView().requireViewById<View>(R.id.tvUpdateBtn).performClick()
        // Once the download is done, a view intent for the file is started.
        assertTrue(AppServer.runUntil { shadowOf(app).nextStartedActivity?.action == Intent.ACTION_VIEW })
        // The downloaded APK is written to the app's files directory.
        assertTrue(File(app.filesDir, "MiteBex.apk").length() > 0)
    }

    @Test
    fun finishedMatchWithAReplayShowsTheNoticeThatOpensTheVideo() {
        // A stored watched match with hasShow false is what makes the notice appear on launch.
        MmkvStore.currentUserStore().encode("watch_long_time_match", WatchMatchBean(3001L, false))
        val main = launch()
        val notice = main.requireViewById<MatchFinishNoticeView>(R.id.mfnNoticeView)
        assertTrue(AppServer.runUntil { notice.visibility == View.VISIBLE })
        AppServer.tap(notice)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(VideoDetailActivity::class.java.name, started.component!!.className)
        // The notice opens the replay video that the server links to match 3001.
        assertEquals(5001L, started.getLongExtra("video_id_key", 0))
        // hasShow is set to true after the tap.
        assertEquals(true, MmkvStore.currentUserStore().decodeParcelable("watch_long_time_match", WatchMatchBean::class.java)!!.hasShow)
    }
}
