package com.evrobex.mitebex

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.UserSession
import com.evrobex.mitebex.model.LoginResult
import com.evrobex.mitebex.utils.DomainManager
import com.tencent.mmkv.MMKV
import localserver.LocalApiServer
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The local API server for the start and the tests, and the app pointed at it. */
object AppServer {
    /** Starts the server (once) and saves it as the app's selected server, as the domain probe does. */
    fun start(): Int {
        val port = LocalApiServer.start()
        DomainManager.selectedServers.clear()
        MMKV.defaultMMKV().encode("domain_selected_save_key${DomainManager.domainType.value}", LocalApiServer.serverBeanJson())
        return port
    }

    /**
     * Logs in by password on the server and keeps its answer as the session, as the login page does.
     * 13800138000 is a viewer who follows room 1001's anchor, 13700000001 is that anchor (the same
     * password); 13900139000 (password b3899b341614b8f2f81892fbea228ae3) has no real name.
     */
    fun logIn(mobile: String = "13800138000", password: String = "b16a61897e45c3122f3506f3b57165fe") {
        UserSession.instance.saveUserInfo(null)
        LiveApi.postRequestDefault(RuntimeEnvironment.getApplication(), "live-passport/v1.5.9/user/loginForPassword",
            mapOf("clientType" to "1", "mobile" to mobile, "password" to password),
            object : ResultCallback<LoginResult>(LoginResult::class.java) {
                override fun handleData(response: LoginResult) = UserSession.instance.saveUserInfo(response.data)
            })
        assertTrue(runUntil { UserSession.instance.hasUserInfo() })
    }

    /**
     * Runs the main looper, a turn every 5 ms of real time that moves its clock by stepMs, until
     * done holds; false after timeoutMs (of the looper's clock, or of real time when stepMs is 0).
     */
    fun runUntil(stepMs: Long = 0, timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        repeat((timeoutMs / maxOf(stepMs, 5)).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            if (done()) return true
            Thread.sleep(5)
        }
        return false
    }

    /** A finger's tap on the view's middle: its own touch handling decides what a click is. */
    fun tap(view: View) {
        val x = view.width / 2f
        val y = view.height / 2f
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lays the activity's window out on a phone-sized screen, 720x1280. */
    fun layOut(activity: Activity) = activity.window.decorView.run {
        measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        layout(0, 0, 720, 1280)
    }
}
