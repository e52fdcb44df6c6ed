/*
 * Top-level helpers shared by the package's activity tests sit here alongside LoginActivityTest.
 * The helpers handle view lookup, typing, launching, resetting toasts, fetching an SMS code and
 * logging in through the login page. loginAs fills the form, sends it to the local server, and
 * pumps until the caller's done condition holds; it destroys the page only if it finished. The
 * tests cover SMS and password login, input rules, a wrong password, a blocked account, and
 * profile setup on a first login. Each test starts the server and begins logged out.
 */
package com.evrobex.mitebex.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.live.util.ToastUtils
import app.live.util.UserSession
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.LoginEvent
import com.evrobex.mitebex.widgets.VerifyCodeEditText
import localserver.LocalApiServer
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Top-level and public, so the other tests in this package can use them. They throw when the id is
 * missing.
 */
fun <T : View> Activity.v(id: Int): T = findViewById<T>(id)!!
fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

/** Types into the input of a NormalEditText / PwdEditText (or an EditText itself). */
fun View.type(text: String) = ((this as? EditText) ?: v<EditText>(R.id.etInput)).setText(text)

/**
 * setup takes the activity through create, start and resume before returning it.
 */
fun <A : Activity> launch(cls: Class<A>, intent: Intent? = null): A = Robolectric.buildActivity(cls, intent).setup().get()

/** Forgets the toasts shown so far, and the app's 0.5 s pause between two toasts. */
fun freshToasts() {
    // After reset, getLatestToast returns null until a new toast is shown.
    ShadowToast.reset()
    ToastUtils.lastToastTime = 0
}

/** Taps "get code" (once a running countdown ends) and types in the code that the server issued. */
fun VerifyCodeEditText.fetchCode(phone: String) {
    // The previous code is remembered so that a code from an earlier request is never typed in.
    val old = LocalApiServer.smsCode(phone)
    // Waits a second at a time, for up to 61 seconds, for the button to be enabled again after a
    // countdown.
    assertTrue(AppServer.runUntil(stepMs = 1000, timeoutMs = 61000) { v<View>(R.id.tvGetVerifyCode).isEnabled })
    AppServer.tap(v(R.id.tvGetVerifyCode))
    // Only a newly issued code counts, so this waits until the code differs from the old one.
    assertTrue(AppServer.runUntil { LocalApiServer.smsCode(phone).let { it != null && it != old } })
    v<EditText>(R.id.etVerifyCode).setText(LocalApiServer.smsCode(phone))
}

/** Logs in through the login page, by SMS code or (with pwd) by password, until done holds. */
fun loginAs(phone: String, pwd: String? = null, done: (LoginActivity) -> Boolean = { it.isFinishing }): LoginActivity {
    // The controller is kept so that a finished page can be taken down fully.
    val page = Robolectric.buildActivity(LoginActivity::class.java).setup()
    val login = page.get()
    // Toasts left over from earlier steps must not satisfy a done condition that checks for a
    // toast.
    freshToasts()
    login.v<View>(R.id.netPhoneNum).type(phone)
    if (pwd == null) {
        login.v<VerifyCodeEditText>(R.id.vceVerifyCode).fetchCode(phone)
    } else {
        AppServer.tap(login.v(R.id.tvLoginByPwdSelected))
        login.v<View>(R.id.setPwd).type(pwd)
    }
    AppServer.tap(login.v(R.id.tvLoginBtn))
    assertTrue(AppServer.runUntil { done(login) })
    // When done holds without the page finishing, such as on a toast or a started activity, the
    // page stays alive for the caller's checks.
    if (login.isFinishing) page.pause().stop().destroy()
    return login
}

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * Filled only while the test is registered on the EventBus.
     */
    private val events = mutableListOf<LoginEvent>()

    @Subscribe
    fun onLogin(event: LoginEvent) { events += event }

    @Before
    fun server() {
        AppServer.start()
        UserSession.instance.saveUserInfo(null)
    }

    @Test
    fun smsCodeLogsIn() {
        // The default done condition waits for the page to finish; the stored user id shows which
        // account logged in.
        loginAs("13800138000")
        assertEquals("100000010001", UserSession.instance.getUserInfo()!!.uid)
    }

    @Test
    fun passwordLoginStoresTheSessionAndPostsLoginEvent() {
        // Registered only around the login, so that exactly one event is expected.
        EventBus.getDefault().register(this)
        try {
            loginAs("13900139000", "qwe456")
        } finally {
            EventBus.getDefault().unregister(this)
        }
        val user = UserSession.instance.getUserInfo()!!
        assertEquals("100000010002", user.uid)
        assertTrue(user.token!!.isNotEmpty())
        // The stored phone is masked, keeping its first three and last three digits.
        assertEquals("139*****000", user.phone)
        assertEquals(listOf("100000010002"), events.map { it.userInfoBean.uid })
    }

    @Test
    fun phoneAndPasswordRulesAndABlockedUser() {
        val login = launch(LoginActivity::class.java)
        val phone = login.v<View>(R.id.netPhoneNum)
        val pwd = login.v<View>(R.id.setPwd)
        // The phone field must accept keyboard input.
        assertTrue(phone.v<EditText>(R.id.etInput).onCheckIsTextEditor()) // the keyboard types into it
        AppServer.tap(login.v(R.id.tvLoginByPwdSelected))
        // Each pair must be refused on the spot, with either the phone warning or the password
        // format tip showing.
        for ((number, password) in listOf("12345678901" to "abc123", "13800138000" to "123456",
            "13800138000" to "abcdef", "13800138000" to "a".repeat(20) + "1")) {
            phone.type(number)
            pwd.type(password)
            login.v<View>(R.id.tvLoginBtn).performClick()
            val badPhone = phone.v<View>(R.id.tvWarning).visibility == View.VISIBLE
            val badPwd = pwd.v<TextView>(R.id.tvWarning).let { it.visibility == View.VISIBLE && it.text == login.getString(R.string.pwd_format_tip) }
            assertTrue("$number / $password", badPhone || badPwd)
        }
        // No toast may appear within 300 ms, since the refusals happen locally.
        AppServer.runUntil(timeoutMs = 300) { false }
        assertEquals(null, ShadowToast.getLatestToast())

        // a wrong password is refused by the server, a blocked user (status 2) is told so
        phone.type("13800138000")
        pwd.type("abc124")
        AppServer.tap(login.v(R.id.tvLoginBtn))
        // The server's refusal of a wrong password is shown as the warning under the password
        // field.
        assertTrue(AppServer.runUntil { pwd.v<TextView>(R.id.tvWarning).text == login.getString(R.string.money_text102) })
        // A blocked login never finishes the page, so done waits for a toast instead.
        val blocked = loginAs("13600136000", "zxc789") { ShadowToast.getLatestToast() != null }
        assertEquals(blocked.getString(R.string.uscapp_toastmsg95), ShadowToast.getTextOfLatestToast())
        assertFalse(blocked.isFinishing || UserSession.instance.hasUserInfo())
    }

    @Test
    fun firstLoginSetsNicknameAndPassword() {
        // A new number leads to the profile page, started for a result, instead of finishing the
        // login page.
        val login = loginAs("13512345678") { shadowOf(it).peekNextStartedActivityForResult() != null }
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(SetUserInfoActivity::class.java.name, started.intent.component!!.className)
        // The session is not saved until the profile step returns.
        assertFalse(UserSession.instance.hasUserInfo())

        val set = launch(SetUserInfoActivity::class.java, started.intent)
        val nickname = set.v<View>(R.id.petInputFirst1)
        set.v<View>(R.id.petInputSecond).type("pass1234")
        nickname.type("abc")
        AppServer.tap(set.v(R.id.tvConfirm))
        // A three-letter nickname gets the too-short warning under the field.
        assertEquals(set.getString(R.string.key_nick_name_short), nickname.v<TextView>(R.id.tvWarning).text)
        // The throttle is cleared so that the special-character toast is not held back.
        freshToasts()
        nickname.type("球迷@")
        AppServer.tap(set.v(R.id.tvConfirm))
        assertEquals(set.getString(R.string.key_not_supper_char), ShadowToast.getTextOfLatestToast())
        nickname.type("新球迷")
        AppServer.tap(set.v(R.id.tvConfirm))
        assertTrue(AppServer.runUntil { set.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(set).resultCode)

        // Delivering the profile page's OK result lets the login page save the session and finish.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(login.isFinishing && UserSession.instance.hasUserInfo())
        // After logging out, the password set on the profile page must work, and the nickname must
        // have been stored.
        UserSession.instance.saveUserInfo(null)
        loginAs("13512345678", "pass1234")
        assertEquals("新球迷", UserSession.instance.getUserInfo()!!.nickname)
    }
}
