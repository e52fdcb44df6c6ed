/*
 * Tests SettingActivity under Robolectric against the local server. The policy row opens
 * WebViewActivity with DomainManager's policy URL, and logout ends the session. Ten taps on
 * vOpenDevBtn add a server switch that moves DomainManager to UAT. About shows the version and an
 * update dialog. Each test starts the server and clears the saved user first.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.util.UserSession
import app.ui.dialog.ListChoiceFragment
import app.ui.dialog.UpdateDialog
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.utils.DomainManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @Before
    fun server() {
        AppServer.start()
        UserSession.instance.saveUserInfo(null)
    }

    /**
     * !! fails if the list has bound no holder at that position.
     */
    private fun row(setting: SettingActivity, position: Int) =
        setting.v<RecyclerView>(R.id.llSettings).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun policyPageAndLogout() {
        loginAs("13900139000", "qwe456")
        val setting = launch(SettingActivity::class.java)
        row(setting, 1).performClick()
        val web = shadowOf(setting).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        // The URL must match DomainManager's policy URL for type 1 exactly.
        assertEquals(DomainManager.instance.getPolicyUrl(1), web.getStringExtra("WEB_VIEW_URL_KEY"))
        launch(WebViewActivity::class.java, web)

        AppServer.tap(setting.v(R.id.tvLogout))
        assertTrue(setting.isFinishing)
        assertFalse(UserSession.instance.hasUserInfo())
        // A fresh settings page for the logged-out user hides the logout button.
        assertEquals(View.GONE, launch(SettingActivity::class.java).v<View>(R.id.tvLogout).visibility)
    }

    @Test
    fun tenTapsOpenTheServerSwitch() {
        val setting = launch(SettingActivity::class.java)
        val rows = setting.v<RecyclerView>(R.id.llSettings)
        repeat(10) { AppServer.tap(setting.v(R.id.vOpenDevBtn)) }
        // After ten taps the list has 4 rows, with the server switch at row 1.
        assertEquals(4, rows.adapter!!.itemCount)
        AppServer.tap(row(setting, 1))
        val choice = setting.supportFragmentManager.findFragmentByTag("change_server_fragment") as ListChoiceFragment
        try {
            choice.requireView().v<RecyclerView>(R.id.rvItems).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            assertEquals(DomainManager.DomainType.UAT, DomainManager.instance.domainType)
            // RESULT_OK with environment_changed true is what the caller gets after a switch.
            assertEquals(Activity.RESULT_OK, shadowOf(setting).resultCode)
            assertTrue(shadowOf(setting).resultIntent.getBooleanExtra("environment_changed", false))
        } finally {
            // Runs whether or not an assert fails, because DomainManager is a singleton shared
            // with later tests, which would otherwise run against UAT.
            DomainManager.instance.setDomainType(DomainManager.DomainType.PRO)
        }
    }

    @Test
    fun aboutShowsTheVersionAndChecksForAnUpdate() {
        val setting = launch(SettingActivity::class.java)
        AppServer.tap(setting.v(R.id.llSettingAbout))
        val about = launch(AboutActivity::class.java, shadowOf(setting).nextStartedActivity)
        assertEquals("2.4.5", about.v<TextView>(R.id.tvAbountVersion).text)
        AppServer.tap(about.v(R.id.tvAboutCheckUpdate))
        // The update check answers later, so the test waits for the dialog.
        assertTrue(AppServer.runUntil { about.supportFragmentManager.findFragmentByTag("update_fragment") != null })
        val dialog = about.supportFragmentManager.findFragmentByTag("update_fragment") as UpdateDialog
        assertTrue(dialog.requireView().v<TextView>(R.id.tvLabel).text.endsWith("2.5.0"))
    }
}
