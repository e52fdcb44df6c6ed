/*
 * Extends the JzvdStd video player with animated top and bottom control bars, a one-time control
 * reveal on first play, resume from saved progress, and a cast-to-TV flow. Visibility changes from
 * the base class arrive through the changeUiTo* overrides, which call the eight-argument
 * setAllControlsVisiblity. With animation on, changeBarState starts a slide animation per bar and
 * records SHOWING or HIDING, then the final state, in stateMap, keyed by container id. Casting
 * runs callOpenTv, which checks login and network before showTvDialog; a TvPlayEvent then shows
 * the working overlay and pauses local playback until its stop button resumes it. setUp adds a
 * Referer header and selects JZMediaExo as the media engine.
 */
package com.evrobex.mitebex.widgets.player

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.net.ConnectivityManager
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView

import cn.jzvd.JZDataSource
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.baidu.mobstat.StatService
import com.evrobex.mitebex.BuildConfig
import com.evrobex.mitebex.R
import app.anchor.detail.BaseActivity
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.model.LiveDetailRequestLoginEvent
import com.evrobex.mitebex.model.TvPlayEvent
import com.evrobex.mitebex.widgets.JZMediaExo

import app.ui.dialog.CastScreenDialog
import app.live.util.CastScreenManager
import com.evrobex.mitebex.utils.PermissionHelper
import app.live.util.ToastUtils
import app.live.util.UserSession

import com.lzf.easyfloat.core.FloatingWindowManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BasePlayer : JzvdStd {

    companion object {
        /**
         * Returns the global current player when its screen is 2. Otherwise it looks up the
         * floating window registered under hostTag, which defaults to LiveDetailActivity's simple
         * name, and returns the first direct child of its layout view that is a Jzvd. It returns
         * null when there is no such window, layout view or child.
         */
        fun findCurrentJzvd(hostTag: String? = null): Jzvd? {
            Jzvd.CURRENT_JZVD?.let {
                if (it.screen == 2) {
                    return Jzvd.CURRENT_JZVD
                }
            }
            val tag = hostTag ?: LiveDetailActivity::class.java.simpleName
            return FloatingWindowManager.getHelper(tag)?.config?.layoutView?.let {
                // The layout view must be a ViewGroup, or this cast throws.
                val parent = it as ViewGroup
                // getChildAt returns null for the index equal to childCount, so the inclusive
                // range ends on a null child and not an exception.
                for (i in 0..parent.childCount) {
                    parent.getChildAt(i)?.let { item ->
                        if (item is Jzvd) {
                            return item
                        }
                    }
                }
                return null
            }
        }

        fun dismissFloatScreen(hostTag: String? = null) {
            // Nothing happens when no player is found.
            findCurrentJzvd(hostTag)?.clearFloatScreen()
        }

        /** Forgets the containers that a tiny or full screen player left, whose screens may be gone. */
        fun releasePlayer() {
            Jzvd.CONTAINER_LIST.clear()
        }
    }

    /**
     * SHOWING and HIDING mark a bar whose animation is still running. SHOW and HIDE are stored
     * when the animation ends, or at once when visibility is set without animation.
     */
    enum class BarState {
        STATE_SHOW, STATE_HIDE, STATE_SHOWING, STATE_HIDING
    }

    /**
     * When true, the first switch to the clear playing UI on screen 0 shows both bars and the
     * start button once, then starts the auto-dismiss timer.
     */
    var showBarOnFirstStart = true

    /**
     * Cleared by that first reveal, so later switches on screen 0 go straight to the clear UI.
     */
    private var isFirstPlay = true

    /**
     * A bar with no entry yet never matches a requested state, so its first animated request
     * always starts an animation.
     */
    private val stateMap = mutableMapOf<Int, BarState>()

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun changeUiToComplete() {
        // Only screens 0 and 1 change the controls here; any other screen value leaves them as
        // they are.
        when (screen) {
            0, 1 -> {
                setAllControlsVisiblity(
                    View.VISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE
                )
                updateStartImage()
            }
            else -> {
            }
        }
    }

    override fun changeUiToNormal() {
        when (screen) {
            0, 1 -> {
                // Same layout as on completion, but passed without animation, so stateMap is set
                // straight to SHOW for both bars.
                setAllControlsVisiblity(
                    View.VISIBLE,
                    View.VISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.VISIBLE,
                    View.INVISIBLE,
                    View.INVISIBLE,
                    false
                )
                updateStartImage()
            }
            else -> {
            }
        }
    }

    override fun changeUiToPlayingClear() {
        when (screen) {
            0 -> {
                // With both flags true, this branch runs on the first call only. Bars are set
                // visible without animation, and the dismiss timer hides them later.
                if (showBarOnFirstStart && isFirstPlay) {
                    isFirstPlay = false
                    setAllControlsVisiblity(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE, false)
                    updateStartImage()
                    startDismissControlViewTimer()
                } else {
                    // Both bars take the animated hide path, leaving only the bottom progress bar
                    // visible.
                    setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE)
                }
            }
            1 -> {
                setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE)

            }
            else -> {
            }
        }
    }

    override fun changeUiToPreparing() {
        when (screen) {
            0, 1 -> {
                // Applied without animation, so the bars appear at once next to the loading
                // spinner while the start button is hidden.
                setAllControlsVisiblity(View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, false)
                updateStartImage()
            }
            else -> {
            }
        }
    }

    override fun dissmissControlView() {
        // States 0, 7 and 8 keep their controls. In any other state, the hide is posted to the
        // view's message queue, not run inline.
        if (state != 0
            && state != 8
            && state != 7
        ) {
            post {
                Log.i("BasePlayerTag", "dissmissControlView")
                changeBarState(true, BarState.STATE_HIDE)
                changeBarState(false, BarState.STATE_HIDE)
                startButton.visibility = View.INVISIBLE
                // Screen 2 does not get the bottom progress bar.
                if (screen != 2) {
                    bottomProgressBar.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * The context must be a BaseActivity. Any exception, including a failed cast of the context,
     * is printed and swallowed, so no dialog appears.
     */
    open fun showTvDialog() {
        if (!isAttachedToWindow) {
            return
        }
        try {
            val tvDialog = CastScreenDialog.newInstance(null, jzDataSource.currentUrl.toString())
            (context as BaseActivity).run {
                tvDialog.show(supportFragmentManager, "tv_fragment")
                StatService.onEvent(context, "Screen", "投屏")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false only when c already equals the stored state, and true otherwise. The caller
     * turns true into VISIBLE so that a hide animation plays on a visible view. Example: a HIDE
     * request with SHOW stored starts the hide animation, stores HIDING and returns true. The bar
     * stays VISIBLE until onAnimationEnd stores HIDE and makes it INVISIBLE. A second HIDE request
     * after that returns false, so the caller passes INVISIBLE.
     */
    private fun changeBarState(topBar: Boolean, c: BarState): Boolean {
        val container = if (topBar) topContainer else bottomContainer
        if (c == stateMap[container.id]) {
            return false
        }
        // A request in the same direction as a running animation leaves that animation alone. A
        // request in the opposite direction falls through and starts a new one.
        if ((c == BarState.STATE_SHOW && stateMap[container.id] == BarState.STATE_SHOWING)
            || c == BarState.STATE_HIDE && stateMap[container.id] == BarState.STATE_HIDING
        ) {
            return true
        }
        val animRes = if (topBar) {
            if (c == BarState.STATE_SHOW) R.anim.barrage_scroll_show else R.anim.barrage_scroll_hide
        } else {
            if (c == BarState.STATE_SHOW) R.anim.controller_show else R.anim.controller_hide
        }
        val animation = AnimationUtils.loadAnimation(context, animRes)
        // Stored before the animation starts, so calls made while it runs are caught by the checks
        // above.
        stateMap[container.id] = if (c == BarState.STATE_SHOW) BarState.STATE_SHOWING else BarState.STATE_HIDING
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            // Only a hide changes visibility here; a show relies on the caller having already set
            // the bar VISIBLE.
            override fun onAnimationEnd(animation: Animation?) {
                stateMap[container.id] = c
                if (c == BarState.STATE_HIDE) {
                    container.visibility = View.INVISIBLE
                }
            }

            override fun onAnimationStart(animation: Animation?) {
            }

        })
        container.startAnimation(animation)
        return true
    }

    override fun gotoNormalScreen() {
        try {
            gobakFullscreenTime = System.currentTimeMillis()
            (JZUtils.scanForActivity(jzvdContext).window.decorView as ViewGroup).removeView(this)
            if (CONTAINER_LIST.isNotEmpty()) {
                CONTAINER_LIST.last.removeViewAt(blockIndex!!)
                CONTAINER_LIST.last.addView(this, blockIndex!!, blockLayoutParams)
                CONTAINER_LIST.pop()
            }
            setScreenNormal()
            JZUtils.showStatusBar(jzvdContext)
            JZUtils.setRequestedOrientation(jzvdContext, Jzvd.NORMAL_ORIENTATION)
            JZUtils.showSystemUI(jzvdContext)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    override fun setAllControlsVisiblity(
        topCon: Int,
        bottomCon: Int,
        startBtn: Int,
        loadingPro: Int,
        posterImg: Int,
        bottomPro: Int,
        retryLayout: Int) {
        // Base-class callers always get the animated variant.
        setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, posterImg, bottomPro, retryLayout, true)
    }

    open fun setAllControlsVisiblity(
        topCon: Int,
        bottomCon: Int,
        startBtn: Int,
        loadingPro: Int,
        posterImg: Int,
        bottomPro: Int,
        retryLayout: Int,
        isAnimation: Boolean? = true
    ) {
        Log.i("BasePlayerTag", "setAllControlsVisiblity topCon:$topCon bottomCon:$bottomCon isAnimation:$isAnimation")
        // A null isAnimation counts as false, because only true takes the animated path.
        if (isAnimation == true) {
            super.setAllControlsVisiblity(
                if (changeBarState(true, if (topCon == View.VISIBLE) BarState.STATE_SHOW else BarState.STATE_HIDE)) View.VISIBLE else topCon,
                if (changeBarState(false, if (bottomCon == View.VISIBLE) BarState.STATE_SHOW else BarState.STATE_HIDE)) View.VISIBLE else bottomCon,
                startBtn, loadingPro, posterImg, bottomPro, retryLayout
            )
        } else {
            super.setAllControlsVisiblity(topCon, bottomCon, startBtn, loadingPro, posterImg, bottomPro, retryLayout)
            // Without animation, stateMap is set to the final state directly, so the next animated
            // request compares against what is actually shown.
            topContainer?.run { stateMap[id] = if (topCon == View.VISIBLE) BarState.STATE_SHOW else BarState.STATE_HIDE }
            bottomContainer?.run { stateMap[id] = if (bottomCon == View.VISIBLE) BarState.STATE_SHOW else BarState.STATE_HIDE }
        }
    }

    //处理播放逻辑
    override fun onStatePlaying() {
        Log.i("JZVD", "onStatePlaying  [" + this.hashCode() + "] ")
        // A seek happens only when coming from states 1, 3 or 4. A pending seekToInAdvance takes
        // precedence over saved progress and is reset to 0 so that it is used once. A saved
        // progress of 0 means no seek. State 5 is set in every case.
        if (state == 1 || state == 3 || state == 4) {
            Log.d("JZVD", "onStatePlaying:STATE_PREPARED ")
            mAudioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Focus is requested as transient through the shared Jzvd listener.
            mAudioManager?.requestAudioFocus(Jzvd.onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            if (seekToInAdvance != 0L) {
                mediaInterface.seekTo(seekToInAdvance)
                seekToInAdvance = 0
            } else {
                val position = JZUtils.getSavedProgress(context, jzDataSource.currentUrl)
                if (position != 0L) {
                    mediaInterface.seekTo(position)
                }
            }
        }
        state = 5
        startProgressTimer()
        changeUiToPlayingClear()
    }

    override fun clickStart() {
        // Closes any floating player found under the default host tag before the base class
        // handles the click.
        dismissFloatScreen()
        super.clickStart()
    }

    //投屏
    var permissionHelper = PermissionHelper()

    fun callOpenTv() {
        //判断手机是否登录跟在手机的数据网络下
        if (!UserSession.instance.hasUserInfo() && context != null && context is Activity) {
            //登录处理
            EventBus.getDefault().post(LiveDetailRequestLoginEvent())

            ToastUtils.showToast(R.string.msg_need_login)
            return
        }
        if (!isNetworkConnected(context)) {
            ToastUtils.showToast(R.string.network_unconnect_tips)
            return
        }
        // A connected mobile network blocks casting even if another network is the active one, so
        // only a non-mobile connection reaches showTvDialog.
        if (isMobileConnected(context)) {
            ToastUtils.showToast(R.string.network_mobile_tips)
            return
        }
        showTvDialog()
    }

    /**
     * True only when an active network exists and reports connected. A null context counts as
     * disconnected.
     */
    private fun isNetworkConnected(context: Context?): Boolean {
        if (context != null) {
            val mConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected
            }
        }
        return false
    }

    /**
     * Checks the mobile network by type, whether or not it is the active network.
     */
    private fun isMobileConnected(context: Context?): Boolean {
        if (context != null) {
            val mConnectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if (mMobileNetworkInfo != null) {
                return mMobileNetworkInfo.isConnected
            }
        }
        return false
    }

    /**
     * Delivered on the main thread, and only while this object is registered with EventBus. A null
     * event or device name sets an empty device label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TvPlayEvent?) {
        val device = event?.info?.name
        showTvWorking(device)
    }

    /**
     * The first call finds the ViewStub and inflates it, which removes the stub, so later calls
     * take the else branch. It then wires the switch and stop buttons and pauses playback. Later
     * calls pause only when the overlay is not already visible. Both paths then set the device
     * name and show the overlay.
     */
    private fun showTvWorking(deviceName: String?) {
        if (!isAttachedToWindow) {
            return
        }
        val vsTvWorking: ViewStub? = findViewById(R.id.vs_tv_working)
        if (vsTvWorking != null) {
            vsTvWorking.inflate()
            val btnChangeScreen = findViewById<View?>(R.id.tv_controller)
            if (btnChangeScreen != null) {
                btnChangeScreen.setOnClickListener {
                    showTvDialog()
                }
            }
            val btnStop: View? = findViewById(R.id.tv_close)
            if (btnStop != null) {
                btnStop.setOnClickListener {
                    // The stop button asks CastScreenManager to stop casting in the background,
                    // then hides the overlay and resumes local playback.
                    CastScreenManager.runInBackground(CastScreenManager::stopCast)
                    hideTvWorking()
                    try {
                        // goOnPlayOnResume may change SYSTEM_UI, so it is restored afterwards
                        val SYSTEM_UI = JZUtils.SYSTEM_UI
                        Jzvd.goOnPlayOnResume()
                        JZUtils.SYSTEM_UI = SYSTEM_UI
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
            Jzvd.goOnPlayOnPause()
        } else {
            val vWorking = findViewById<View?>(R.id.tv_working)
            if (vWorking == null || vWorking.visibility != View.VISIBLE) {
                Jzvd.goOnPlayOnPause()
            }
        }
        val tvDeviceName = findViewById<TextView?>(R.id.tv_device_name)
        if (tvDeviceName != null) {
            tvDeviceName.text = deviceName
        }
        val vWorking = findViewById<View?>(R.id.tv_working)
        if (vWorking != null) {
            vWorking.visibility = View.VISIBLE
        }
    }

    /**
     * Sets GONE; the next showTvWorking sets it back to VISIBLE.
     */
    private fun hideTvWorking() {
        if (!isAttachedToWindow) {
            return
        }
        val tvWorking = findViewById<View?>(R.id.tv_working)
        if (tvWorking != null) {
            tvWorking.visibility = View.GONE
        }
    }

    /**
     * A null URL is passed on inside the data source.
     */
    fun setUp(url: String?, addHeader: Boolean = true) {
        setUp(JZDataSource(url), addHeader)
    }

    fun setUp(jzDataSource: JZDataSource?, addHeader: Boolean = true) {
        if (addHeader) {
            // The Referer value depends on the build flavor. Nothing is added when addHeader is
            // false or when the data source or its header map is null.
            val referer = when (BuildConfig.FLAVOR) {
                "JieBaoTy" -> "android.host-one.example"
                else -> "android.host-two.example"
            }
            jzDataSource?.headerMap?.put("Referer", referer)
        }
        // Screen 0 and the JZMediaExo engine are fixed for every setUp call.
        super.setUp(jzDataSource, 0, JZMediaExo::class.java)
    }

    override fun startVideo() {
        try {
            // Nothing starts when no media interface class has been set, as before any setUp.
            // Exceptions from the base start are printed and swallowed.
            if (mediaInterfaceClass != null) {
                super.startVideo()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setJzvdContext(ctx: Context?) {
        // A null context leaves the existing jzvdContext in place.
        ctx?.let {
            jzvdContext = it
        }
    }
}
