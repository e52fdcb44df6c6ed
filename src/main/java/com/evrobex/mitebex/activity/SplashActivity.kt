/*
 * Shows the launch screen while it fires startup requests, then opens MainActivity: after 1 s if
 * loading is already marked finished, otherwise with a visible loading group and a forced open at
 * 5 s. It also passes deep-link intent data to MobclickLink, and on a first install asks for
 * install parameters after 20 s, storing a flag so later launches skip that. Startup callbacks
 * such as DomainProbeCallback and SplashBannerCallback receive this activity, and its public
 * members (loadFinished, waitingForDelay, openMainActivity, requestServerList) are the hooks open
 * to such code.
 */
package com.evrobex.mitebex.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import app.common.text.util.StringUtils
import app.anchor.detail.BaseActivity
import app.anchor.detail.BooleanFlagCallback
import app.anchor.detail.ChannelModuleCallback
import app.anchor.detail.DomainProbeCallback
import app.anchor.detail.OneClickLoginConfigCallback
import app.anchor.detail.RoomTagsIgnoreCallback
import app.anchor.detail.RoomsAppCallback
import app.anchor.detail.SplashBannerCallback
import app.live.util.LiveApi
import app.live.util.ToastUtils
import app.live.util.XP2PConfigCallback2
import com.lzy.okgo.cache.CacheMode
import com.tencent.mmkv.MMKV
import com.umeng.umlink.MobclickLink
import com.umeng.umlink.UMLinkListener
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AppChannelModuleResult
import com.evrobex.mitebex.model.BannerResult
import com.evrobex.mitebex.model.LoginConfigResult
import com.evrobex.mitebex.model.RoomTagsResult
import com.evrobex.mitebex.model.RoomsAppResult
import com.evrobex.mitebex.model.ServerBean
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.XP2PConfigResult
import com.evrobex.mitebex.utils.DomainManager

class SplashActivity : BaseActivity() {

    companion object {
        var launched = false
    }

    /**
     * Timeline from loadStartupData: the first check runs at 1000 ms, and the fallback is queued
     * for 5000 − 1000 = 4000 ms later, so 5000 ms in total.
     */
    private val minDelayMs = 1000L
    private val maxDelayMs = 5000L

    var loadFinished = false
    var waitingForDelay = false
    /**
     * Both delay timers go through this handler, so removeCallbacksAndMessages(null) cancels them;
     * the 20 s install lookup uses its own Handler and is not cancelled that way.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val firstInstallKey = "first_install_v1"

    private val logTag = "UmLink"
    /**
     * One listener serves both deep-link handling and the first-install parameter lookup.
     */
    private val umLinkListener = object : UMLinkListener {
        override fun onInstall(installParams: HashMap<String, String>, uri: Uri) {
            Log.i(logTag, "onInstall install_params:$installParams uri:$uri")
            // Together these two checks return whenever the URI string is empty, whatever the
            // params hold, so handleUMLinkURI only ever gets a non-empty URI.
            if (!installParams.isNullOrEmpty() && uri.toString().isEmpty()) return
            if (installParams.isNullOrEmpty() && uri.toString().isEmpty()) return
            MobclickLink.handleUMLinkURI(this@SplashActivity, uri, this)
        }

        override fun onLink(path: String, queryParams: HashMap<String, String>) {
            Log.i(logTag, "onLink path:$path query_params:$queryParams")
            if (!path.isEmpty() || !queryParams.isEmpty()) {
            }
        }

        override fun onError(error: String) {
            Log.i(logTag, "onError error:$error")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // A launcher MAIN intent on an activity that is not the task root means the app's task is
        // already running, so this splash closes instead of stacking a second one.
        if (!isTaskRoot) {
            val mainIntent = intent
            val action = mainIntent.action
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                Log.e("===-->SplashActivity", "finish()")
                finish()
                return
            }
        }
        // Any environment other than PRO is announced with a throttled toast at startup.
        DomainManager.instance.domainType.apply {
            if (this != DomainManager.DomainType.PRO) {
                val serverName = DomainManager.instance.currentTypeName
                val msg = "当前处于${serverName}环境"
                if (!TextUtils.isEmpty(msg)) {
                    val now = StringUtils.logAndGetTime("show msg:", msg, "msg", "ToastUtils")
                    val elapsed = now - ToastUtils.lastToastTime
                    // Skip toasts within 500 ms, and the same message within 3 s
                    if (elapsed >= 500L && (elapsed >= 3000L || msg != ToastUtils.lastToastText)) {
                        StringUtils.showToast(msg, 1)
                        ToastUtils.lastToastTime = now
                        ToastUtils.lastToastText = msg
                    }
                }
            }
        }
        if (intent != null && intent.data != null) {
            Log.i(logTag, "initUmeng handleUMLinkURI")
            MobclickLink.handleUMLinkURI(this, intent.data, umLinkListener)
        }
        //判断app是否第一次安装
        val isFirstInstall = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "<mmkv-crypt-key>").decodeBool(firstInstallKey, true)

        //如果是首次安装,延迟20秒获取安装参数
        if (isFirstInstall) {
            Handler(Looper.getMainLooper()).postDelayed({
                recordInstallParams()
            }, 20000)
        }

        // Posting defers the timers and requests until onCreate has returned.
        mainHandler.post { loadStartupData() }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.data
        if (intent != null && intent.data != null) {
            Log.i(logTag, "onNewIntent handleUMLinkURI")
            MobclickLink.handleUMLinkURI(this, intent.data, umLinkListener)
        }
    }

    private fun loadStartupData() {
        // The minimum-delay timer starts before any request, so the 1 s floor covers the whole
        // load.
        mainHandler.postDelayed({ onMinDelayElapsed() }, minDelayMs)

        val serverList = DomainManager.instance.serverList
        // The domain probe starts at retry 0 over DomainManager's server list; requestServerList
        // issues the same call with a caller-supplied retry count.
        LiveApi.instance.getSystemTime(this, DomainProbeCallback(0,
            serverList, this, StringDataResult::class.java
        ), 3L)

        LiveApi.instance.getP2pConfig(null, CacheMode.IF_NONE_CACHE_REQUEST,
            XP2PConfigCallback2(
                XP2PConfigResult::class.java)
        )
        // LinkedHashMap keeps the request parameters in insertion order.
        val params: MutableMap<String, String> = LinkedHashMap<String, String>()
        params["packageName"] = "com.evrobex.mitebex"
        LiveApi.instance.requestCached(
            null,
            StringUtils.concat("live-passport", "/v1.5/user/getOneClickLoginConfig"), params,
            callback = OneClickLoginConfigCallback(
                LoginConfigResult::class.java
            )
        )
        LiveApi.instance.getRoomTags(this, CacheMode.IF_NONE_CACHE_REQUEST,
            RoomTagsIgnoreCallback(
                RoomTagsResult::class.java
            )
        )
        LiveApi.instance.getRoomList(this, 0L, 1, 40, CacheMode.IF_NONE_CACHE_REQUEST,
            RoomsAppCallback(
                RoomsAppResult::class.java
            )
        )
        LiveApi.instance.getBanners(this, "1,4,5", CacheMode.IF_NONE_CACHE_REQUEST,
            SplashBannerCallback(
                this,
                BannerResult::class.java
            )
        )

        // Unlike the cached requests above, the channel-module call uses NO_CACHE, so it always
        // goes to the network.
        LiveApi.instance.requestCached(null,"live-api/v1.5.9/appVersion/getAppChannelModule", LiveApi.instance.addCommonParams(null), CacheMode.NO_CACHE, ChannelModuleCallback(
            AppChannelModuleResult::class.java))

        LiveApi.instance.getAppChannelPromotionStatus(null, BooleanFlagCallback(StringDataResult::class.java))
    }

    private fun recordInstallParams() {
        Log.i(logTag, "initUmeng getInstallParams")
        MobclickLink.getInstallParams(this, false, umLinkListener)
        val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "<mmkv-crypt-key>")
        // The flag is written right after the lookup is issued, without waiting for the listener,
        // so install parameters are requested once unless the app dies within the 20 s window.
        mmkv.encode(firstInstallKey, false)
    }

    private fun onMinDelayElapsed() {
        if (loadFinished) {
            openMainActivity()
        } else {
            // Loading is not done at 1 s: the loading group appears and the hard timeout is
            // scheduled for the rest of the 5 s window.
            waitingForDelay = true
            findViewById<LinearLayout>(R.id.llLoadingGroup)?.visibility = View.VISIBLE
            mainHandler.postDelayed({ onMaxDelayTimeout() }, maxDelayMs - minDelayMs)
        }
    }

    private fun onMaxDelayTimeout() {
        openMainActivity()
    }

    override fun onDestroy() {
        // Pending delay callbacks are dropped so a destroyed splash cannot start MainActivity
        // later.
        mainHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    fun openMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
        // Clearing after finish stops the still-queued 5 s timeout from opening MainActivity a
        // second time.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Returns false for a null context, no active network, or any exception thrown while querying
     * the ConnectivityManager.
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        try {
            if (context != null) {
                val conn = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val netInfo = conn.activeNetworkInfo
                if (netInfo != null) {
                    return netInfo.isConnected
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun requestServerList(retry: Int, serverList: Array<ServerBean>) {
        LiveApi.instance.getSystemTime(this, DomainProbeCallback(retry, serverList, 
            this, StringDataResult::class.java), 3L)
    }
}
