/*
 * Tests SplashActivity under Robolectric against the local server. It saves the server list and
 * startup settings into MMKV and opens MainActivity only after a minimum delay. Leaving the page
 * before that delay opens nothing.
 */
package com.evrobex.mitebex.activity

import android.os.Looper
import com.alibaba.fastjson.JSON
import com.evrobex.mitebex.AppServer
import com.evrobex.mitebex.model.ServerBean
import com.tencent.mmkv.MMKV
import localserver.LocalApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun probesTheServerTakesItsListLoadsTheStartupConfigAndOpensMain() {
        AppServer.start()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val store = MMKV.defaultMMKV()
        val keys = listOf("domain_cached_save_key0", "business_id_key", "is_ex_key", "enable_im_key", "is_prt_key", "BANNER_CONFIG_RESULT_BEAN")
        assertTrue(AppServer.runUntil { splash.loadFinished && keys.all { store.containsKey(it) } })
        // The saved list holds exactly one server, and its API base is the local server's.
        assertEquals(LocalApiServer.base, JSON.parseArray(store.decodeString("domain_cached_save_key0"), ServerBean::class.java).single().api)
        assertNull("Main waits for the minimum delay", shadowOf(splash).nextStartedActivity)

        // Moves the paused main looper's clock on by one second, which runs the delayed start of
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun leavingBeforeTheDelayOpensNoMain() {
        AppServer.start()
        val page = Robolectric.buildActivity(SplashActivity::class.java).setup()
        page.pause().stop().destroy()
        // Six seconds is well past the delay, so any start still pending would have run by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
