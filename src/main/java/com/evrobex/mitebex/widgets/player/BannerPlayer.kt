/*
 * A live-room banner video player that starts its stream muted, lets playback begin only while the
 * live state allows it, and may replace the base loading indicator with an animated image.
 * clickStart restores full volume before handing off to the base class; otherwise it shows a
 * toast, throttled by timing and text state kept in ToastUtils. onStatePlaying mutes just the
 * first time playback reaches the playing state. setAllControlsVisiblity reads two stored flags
 * once into KeyAccessChecker and uses them to choose between the base loading view and vLoading.
 */
package com.evrobex.mitebex.widgets.player

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import app.live.util.KeyAccessChecker
import app.live.util.ToastUtils
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import kotlinx.android.synthetic.main.player_live_banner.view.*

class BannerPlayer : BasePlayer {
    /**id*/
    var roomId: Long? = null

    /**主播直播状态*/
    var liveState: Int? = null

    /** 是否全程展示底部进度条 */
    var showBottomPro = false

    /**是否在下次开始播放时静音*/
    private var muteOnPlaying = true

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun getLayoutId(): Int {
        return R.layout.player_live_banner
    }

    override fun clickStart() {
        // A liveState of 1 or null starts playback; any other value, such as 0 or 2, only shows
        // the toast.
        when (liveState) {
            1 -> {
                mediaInterface?.setVolume(1f, 1f)
                super.clickStart()
            }
            null -> {
                mediaInterface?.setVolume(1f, 1f)
                super.clickStart()
            }
            else -> {
                val msg = "主播已下播"
                if (!TextUtils.isEmpty(msg)) {
                    Log.d("ToastUtils", "show msg:$msg")
                    // Example: if the same text was shown 1000 ms ago, 1000 is at least 500 but
                    // under 3000 and the text matches, so no toast appears.
                    val now = System.currentTimeMillis()
                    val lastShowTime = ToastUtils.lastToastTime
                    // 0.5秒内不重复提示，同一消息3秒内不重复提示
                    if (now - lastShowTime >= 500L &&
                        (now - lastShowTime >= 3000L || msg != ToastUtils.lastToastText)
                    ) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                        ToastUtils.lastToastTime = now
                        ToastUtils.lastToastText = msg
                    }
                }
            }
        }
    }

    override fun onStatePlaying() {
        // muteOnPlaying is cleared after its first use, so later plays keep the full volume that
        // clickStart sets before starting.
        if (muteOnPlaying) {
            mediaInterface?.setVolume(0f, 0f)
            muteOnPlaying = false
        }
        super.onStatePlaying()
    }

    override fun setAllControlsVisiblity(
        topCon: Int,
        bottomCon: Int,
        startBtn: Int,
        loadingPro: Int,
        posterImg: Int,
        bottomPro: Int,
        retryLayout: Int
    ) {
        // When showBottomPro is true, the bottom progress bar is forced visible whatever the base
        // class asked for.
        val bottomPro = if (showBottomPro) View.VISIBLE else bottomPro
        // The flags are read from MMKV only once and cached in KeyAccessChecker, where null means not
        // yet loaded. A missing key reads as false.
        if (KeyAccessChecker.prtKeyFlag == null) {
            KeyAccessChecker.prtKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                .decodeBool("is_prt_key", false)
        }
        // 两个开关都未打开时使用自定义加载动画
        val isPurePlayer = if (!KeyAccessChecker.prtKeyFlag!!) {
            // exKeyFlag is read only when prtKeyFlag is false, so it may stay null while
            // prtKeyFlag is true.
            if (KeyAccessChecker.exKeyFlag == null) {
                KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                    .decodeBool("is_ex_key", false)
            }
            !KeyAccessChecker.exKeyFlag!!
        } else {
            false
        }
        // In pure mode the base loading view is passed as INVISIBLE, so vLoading becomes the only
        // loading indicator.
        super.setAllControlsVisiblity(
            topCon,
            bottomCon,
            startBtn,
            if (isPurePlayer) View.INVISIBLE else loadingPro,
            posterImg,
            bottomPro,
            retryLayout
        )
        // This check uses the loadingPro value the caller passed in, not the one sent to the base
        // class. The image is loaded only when vLoading has no drawable yet, and it is reused on
        // later calls.
        if (loadingPro == View.VISIBLE && isPurePlayer) {
            if (vLoading.drawable == null) {
                val view: ImageView? = vLoading
                val drawable = APNGDrawable.fromAsset(view?.context, "apng/ic_video_loading.png")
                view?.setImageDrawable(drawable)
            }
            vLoading?.visibility = View.VISIBLE
        } else {
            vLoading?.visibility = View.INVISIBLE
        }
    }

    // The same listener is set on both the video container and the poster, so a tap on either one
    // triggers it.
    fun setOnBgClick(listener: View.OnClickListener) {
        textureViewContainer?.setOnClickListener(listener)
        posterImageView?.setOnClickListener(listener)
    }
}
