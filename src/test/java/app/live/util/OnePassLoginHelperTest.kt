/*
 * Runs login flows against the local API server that AppServer starts, with the session cleared
 * before each test. One test starts a one-pass login with no token and expects the login page. The
 * other gives a logged-in user an expired token, acts on the info page and expects the session to
 * end, a relogin toast and the login page.
 */
package app.live.util

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.ui.dialog.ListChoiceFragment
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LoginActivity
import com.evrobex.mitebex.activity.MyInfoActivity
import com.evrobex.mitebex.activity.launch
import com.evrobex.mitebex.activity.loginAs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OnePassLoginHelperTest {
    @Before
    fun server() {
        AppServer.start()
        UserSession.instance.saveUserInfo(null)
    }

    @Test
    fun oneClickLoginWithoutATokenFallsBackToTheLoginPage() {
        val host = launch(FragmentActivity::class.java)
        OnePassLoginHelper().startOnePass(host, false)
        // stepMs = 50 moves the looper clock 50 ms per turn, so delayed posts also run.
        // peekNextStartedActivity does not consume the intent, so the next line still reads it.
        assertTrue(AppServer.runUntil(stepMs = 50) { shadowOf(host).peekNextStartedActivity() != null })
        assertEquals(LoginActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun anExpiredSessionLeadsToTheLoginPage() {
        loginAs("13900139000", "qwe456")
        // The token is changed only in the saved session, so the server's next answer for this
        // user is for a token it does not know.
        UserSession.instance.getUserInfo()!!.token = "expired"
        val info = launch(MyInfoActivity::class.java)
        (info as ListChoiceFragment.ChoiceListener).onItemSelected(1)
        assertTrue(AppServer.runUntil { !UserSession.instance.hasUserInfo() })
        assertEquals(info.getString(R.string.login_expired_relogin), ShadowToast.getTextOfLatestToast())
        assertEquals(LoginActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
        // The gender field is still expected to show the male text after the session ends.
        assertEquals(info.getString(R.string.gender_male), info.findViewById<TextView>(R.id.tvGender)!!.text)
    }
}
