/*
 * Tests the real-name screen for a logged-in user, started with a RealNameState marking the anchor
 * application as applied. shown returns the view of whichever fragment fills R.id.fl, so each step
 * reads the page the screen has moved to. The test submits an invalid ID number and then a valid
 * one. It grants the camera when asked and expects the check to report failure. It then returns to
 * the form and posts EventBus events while the screen is paused, checking that the result survives
 * resume.
 */
package com.evrobex.mitebex.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.live.util.UserSession
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ChangeToRealNameInput
import com.evrobex.mitebex.model.ChangeToRealNameResult
import com.evrobex.mitebex.model.RealNameState
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RealNameActivityTest {
    @Before
    fun server() {
        AppServer.start()
        UserSession.instance.saveUserInfo(null)
        loginAs("13900139000", "qwe456")
    }

    @Test
    fun anchorTabShowsTheApplicationAndTheFaceCheckReportsNotVerified() {
        val app = RuntimeEnvironment.getApplication()
        // the Mine tab hands on the anchor state that the server holds for this user (1: applied)
        val screen = Robolectric.buildActivity(RealNameActivity::class.java, Intent(app, RealNameActivity::class.java).putExtra("real_name_state", RealNameState(0, 1))).setup()
        val real = screen.get()
        // Looked up on every call, because the fragment in R.id.fl changes as the flow moves on.
        fun shown() = real.supportFragmentManager.findFragmentById(R.id.fl)!!.requireView()
        assertEquals(real.getString(R.string.application_successful), shown().v<TextView>(R.id.tvVerifyResultText).text)

        AppServer.tap(real.v(R.id.tvCompetitionCount))
        shown().v<EditText>(R.id.acetInputRealName).setText("张三")
        shown().v<EditText>(R.id.acetInputIdcard).setText("110105194912310021")
        AppServer.tap(shown().v(R.id.tvSubmit))
        // The first number is refused with a toast. The second, ending in X, goes on to the face
        // check.
        assertEquals(real.getString(R.string.id_card_no), ShadowToast.getTextOfLatestToast())
        shown().v<EditText>(R.id.acetInputIdcard).setText("11010519491231002X")
        AppServer.tap(shown().v(R.id.tvSubmit))
        // the face check asks for the camera; once the user grants it, the same submit goes on
        assertTrue(AppServer.runUntil { shadowOf(real).lastRequestedPermission != null })
        val asked = shadowOf(real).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The grant is delivered by calling onRequestPermissionsResult directly, with the recorded
        // request code and permissions.
        real.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(AppServer.runUntil { shown().findViewById<TextView>(R.id.tvVerifyResultText)?.text == real.getString(R.string.identification_failed) })

        AppServer.tap(shown().v(R.id.tvNext))
        // tvNext leads back to the form, which is seen once tvSubmit exists again.
        assertTrue(AppServer.runUntil { shown().findViewById<View>(R.id.tvSubmit) != null })

        // a form asked for and then a check's result, both while the page is away: the result stays on each return
        screen.pause()
        EventBus.getDefault().post(ChangeToRealNameInput(true))
        EventBus.getDefault().post(ChangeToRealNameResult(true, 2))
        screen.resume().pause().resume()
        assertTrue(AppServer.runUntil { shown().findViewById<TextView>(R.id.tvVerifyResultText)?.text == real.getString(R.string.identification_failed) })
    }
}
