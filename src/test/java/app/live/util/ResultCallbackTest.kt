/*
 * Checks how ResultCallback treats the code in an answer queued on ApiServerRule's mock server.
 * Code 200 hands the typed data to onSuccess. Any other code calls onError and toasts msg. Code
 * 401 also clears the session and starts the login page. Each test waits with until, which idles
 * the main looper up to 250 times with 20 ms sleeps between.
 */
package app.live.util

import android.app.Activity
import com.evrobex.mitebex.activity.LoginActivity
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.UserInfoBean
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResultCallbackTest {
    @get:Rule
    val api = ApiServerRule()

    @Test
    fun successCodeHandsTheTypedDataOn() {
        api.answer("""{"code":200,"msg":"ok","data":"1700000000"}""")
        // This variable is set on the main looper by the callback. until polls it there, so no
        // other synchronisation is needed.
        var time: String? = null
        LiveApi.getSystemTime(null, object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
            override fun onSuccess(response: StringDataResult) {
                time = response.data
            }
        }, null)
        api.until { time != null }
        assertEquals("1700000000", time)
    }

    @Test
    fun errorCodeShowsItsMessage() {
        api.answer("""{"code":500,"msg":"no such room"}""")
        var failed = false
        // This is set to 0 before the call, as lastLoginPromptTime is in the 401 test, so a value
        // left by an earlier test does not carry into this one.
        ToastUtils.lastToastTime = 0
        LiveApi.getRoomDetail(null, 7L, object : ResultCallback<BaseResult>(BaseResult::class.java) {
            override fun onError(code: Int?, msg: String?) {
                failed = true
            }
        })
        api.until { failed }
        // The toast is expected to show the answer's msg field unchanged.
        assertEquals("no such room", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun code401EndsTheSessionAndAsksForLogin() {
        // A session must exist first, so that its clearing can be awaited.
        UserSession.instance.saveUserInfo(UserInfoBean().apply { uid = "100000000001"; token = "t1"; nickname = "fan" })
        api.answer("""{"code":401,"msg":"expired"}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiveApi.lastLoginPromptTime = 0
        // LoginActivity is expected to be started from the activity passed to signIn.
        LiveApi.signIn(activity, ResultCallback<BaseResult>(BaseResult::class.java))
        api.until { !UserSession.instance.hasUserInfo() }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
