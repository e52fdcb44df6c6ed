/*
 * Covers password recovery and password change against the local AppServer, with each test
 * starting from no stored user. Recovery goes from login to find-password to set-password,
 * building each screen from the Intent the previous one started for a result. The reset must leave
 * the user logged in, and FindPwdActivity must finish once it receives RESULT_OK. The change runs
 * from settings through account security and code verification to ModifyPwdActivity. Each test
 * ends by clearing the session and logging in with the new password, which shows that the server
 * stored it.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.view.View
import android.widget.TextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.live.util.UserSession
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.widgets.VerifyCodeEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PasswordActivitiesTest {
    @Before
    fun server() {
        AppServer.start()
        UserSession.instance.saveUserInfo(null)
    }

    @Test
    fun forgottenPasswordIsVerifiedResetAndLogsIn() {
        val login = launch(LoginActivity::class.java)
        AppServer.tap(login.v(R.id.tvLoginByPwdSelected))
        AppServer.tap(login.v(R.id.tVForgetPwd))
        val find = launch(FindPwdActivity::class.java, shadowOf(login).nextStartedActivityForResult.intent)
        find.v<View>(R.id.netPhoneNum).type("13800138000")
        find.v<VerifyCodeEditText>(R.id.vceVerifyCode).fetchCode("13800138000")
        AppServer.tap(find.v(R.id.tvNext))
        // Only peeks, so the Intent stays queued for the nextStartedActivityForResult read below.
        assertTrue(AppServer.runUntil { shadowOf(find).peekNextStartedActivityForResult() != null })

        val started = shadowOf(find).nextStartedActivityForResult
        val set = launch(SetPwdActivity::class.java, started.intent)
        set.v<View>(R.id.petInputFirst).type("new456x")
        set.v<View>(R.id.petInputSecond).type("new456y")
        AppServer.tap(set.v(R.id.tvConfirm))
        // Two entries that differ must show the second field's warning instead of submitting.
        assertEquals(View.VISIBLE, set.v<View>(R.id.petInputSecond).v<View>(R.id.tvWarning).visibility)
        set.v<View>(R.id.petInputSecond).type("new456x")
        AppServer.tap(set.v(R.id.tvConfirm))
        assertTrue(AppServer.runUntil { set.isFinishing })
        assertEquals("100000010001", UserSession.instance.getUserInfo()!!.uid)
        // Hands the set-password screen's RESULT_OK back to the finder, which must then finish.
        shadowOf(find).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(find.isFinishing)

        UserSession.instance.saveUserInfo(null)
        loginAs("13800138000", "new456x")
    }

    @Test
    fun passwordIsChangedFromAccountSecurity() {
        loginAs("13800138000")
        val setting = launch(SettingActivity::class.java)
        val rows = setting.v<RecyclerView>(R.id.llSettings)
        // Row 0 of the settings list leads to account security.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val safe = launch(SafeManagerActivity::class.java, shadowOf(setting).nextStartedActivity)
        // The phone number is masked, keeping its first three and last three digits.
        assertEquals("138*****000", safe.v<TextView>(R.id.tvOmittedPhoneNum).text)
        AppServer.tap(safe.v(R.id.llChangePwd))
        val retrieve = launch(RetrieveActivity::class.java, shadowOf(safe).nextStartedActivity)
        retrieve.v<VerifyCodeEditText>(R.id.vceVerifyCode).fetchCode("13800138000")
        AppServer.tap(retrieve.v(R.id.tvNext))
        assertTrue(AppServer.runUntil { shadowOf(retrieve).peekNextStartedActivity() != null })

        val modify = launch(ModifyPwdActivity::class.java, shadowOf(retrieve).nextStartedActivity)
        modify.v<EditText>(R.id.acetInputNewPwd).setText("123456")
        modify.v<EditText>(R.id.acetInputAgain).setText("123456")
        freshToasts()
        AppServer.tap(modify.v(R.id.tvConfirm))
        // A password of digits only is rejected with the format-error toast. The letter-and-digit
        // one after it is accepted.
        assertEquals(modify.getString(R.string.pwd_format_error), ShadowToast.getTextOfLatestToast())
        modify.v<EditText>(R.id.acetInputNewPwd).setText("abc789")
        modify.v<EditText>(R.id.acetInputAgain).setText("abc789")
        freshToasts()
        AppServer.tap(modify.v(R.id.tvConfirm))
        assertTrue(AppServer.runUntil { modify.isFinishing })

        UserSession.instance.saveUserInfo(null)
        loginAs("13800138000", "abc789")
    }
}
