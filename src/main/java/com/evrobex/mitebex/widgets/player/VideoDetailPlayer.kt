/*
 * Shows a video on a detail screen on top of BasePlayer. It wires the back, mute, speed-up and
 * open-window controls once in init. It restyles the top and bottom bars whenever the screen
 * switches between fullscreen and normal. setScreenFullscreen and setScreenNormal resize the same
 * set of child views through setLayoutParams, using pixel sizes from dimenPx, so a view changed in
 * only one of them keeps that change after switching back. tvSpeed's visibility is the shared flag
 * for the 3x speed-up: the long press turns it on and touchActionUp turns it off.
 */
package com.evrobex.mitebex.widgets.player

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.DimenRes
import cn.jzvd.Jzvd
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.VideoDetailActivity

class VideoDetailPlayer : BasePlayer {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Resume position for the next start of playback. onStatePlaying seeks to one second before it
     * and then clears it. A value of 1000 or less is ignored and left unchanged.
     */
    var pendingSeekPosition: Long = 0

    override fun init(context: Context?) {
        super.init(context)
        findViewById<ImageView?>(R.id.back)?.setOnClickListener {
            // The click does nothing unless the host context is a VideoDetailActivity.
            val activity = context as? VideoDetailActivity ?: return@setOnClickListener
            activity.onBackPressed()
        }
        // isStreamMute and the mute and unmute adjustments need API 23. On older devices the mute
        // button has no state and no click handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
            val isMute = audioManager?.isStreamMute(AudioManager.STREAM_MUSIC) ?: false
            val ivVoice = findViewById<ImageView>(R.id.ivVoice)
            // A selected ivVoice means the music stream is muted. The initial state is read once,
            // here.
            if (isMute && ivVoice != null) {
                ivVoice.isSelected = true
            }
            ivVoice?.setOnClickListener {
                // Each click checks the stream's live mute state rather than the icon, so a mute
                // changed elsewhere still toggles from its real value.
                if (audioManager?.isStreamMute(AudioManager.STREAM_MUSIC) == true) {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0)
                    ivVoice.isSelected = false
                } else {
                    audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0)
                    ivVoice.isSelected = true
                }
            }
        }

        findViewById<FrameLayout?>(R.id.surface_container)?.setOnLongClickListener {
            val tvSpeed = findViewById<TextView?>(R.id.tvSpeed)
            // The speed-up is applied only while tvSpeed is hidden, so holding or repeating the
            // long press does not reapply it.
            if (tvSpeed != null && tvSpeed.visibility == View.GONE) {
                mediaInterface.setSpeed(3F)
                findViewById<TextView?>(R.id.tvSpeed)?.visibility = View.VISIBLE
            }
            // Returning false leaves the long click unconsumed.
            false
        }

        findViewById<View>(R.id.openWindow)?.setOnClickListener {
            callOpenTv()
        }
    }

    override fun clickBack() {
        // Outside normal screen, and when screen is not -1, Jzvd gets the back press first;
        // gotoNormalScreen runs only if Jzvd reports it did not handle it. Otherwise the hosting
        // activity is finished, but only if jzvdContext is an Activity.
        if (screen != -1 && screen != SCREEN_NORMAL) {
            if (!Jzvd.backPress()) {
                gotoNormalScreen()
            }
        } else {
            val activity = jzvdContext as? Activity
            activity?.finish()
        }
    }

    /**
     * Maps the playback state to the start icon. Errors hide the button, and auto-complete shows
     * the replay icon together with replayTextView. The final branch only swaps the image and
     * keeps whatever visibility the button already has.
     */
    override fun updateStartImage() {
        if (state == STATE_PLAYING) {
            startButton.visibility = View.VISIBLE
            startButton.setImageResource(R.drawable.ic_jzvd_detail_pause)
            replayTextView.visibility = View.GONE
        } else if (state == STATE_ERROR) {
            startButton.visibility = View.INVISIBLE
            replayTextView.visibility = View.GONE
        } else if (state == STATE_AUTO_COMPLETE) {
            startButton.visibility = View.VISIBLE
            startButton.setImageResource(R.drawable.ic_jzvd_replay)
            replayTextView.visibility = VISIBLE
        } else {
            startButton.setImageResource(R.drawable.ic_jzvd_start)
            replayTextView.visibility = View.GONE
        }
    }

    override fun onStatePlaying() {
        super.onStatePlaying()
        // Example: a pending position of 61000 seeks to 60000 and resets the field to 0. A pending
        // position of 800 skips the seek and stays 800.
        if (pendingSeekPosition > 1000) {
            mediaInterface.seekTo(pendingSeekPosition - 1000)
            pendingSeekPosition = 0
        }
    }

    /**
     * Fullscreen uses the larger icon, time text and thumb sizes and shows the state-bar
     * background, share button and voice button. It hides the fullscreen button because the player
     * is already fullscreen.
     */
    override fun setScreenFullscreen() {
        super.setScreenFullscreen()
        fullscreenButton.setImageResource(R.drawable.ic_jzvd_enlarge)
        findViewById<View>(R.id.vStateBarBg)?.visibility = View.VISIBLE
        setLayoutParams(findViewById(R.id.layout_top), height = dimenPx(R.dimen.default_titleBar_height_with_statusBar))
        setLayoutParams(findViewById(R.id.back), width = dimenPx(R.dimen.default_media_controller_icon_size), height = dimenPx(R.dimen.default_media_controller_icon_size), marginLeft = dimenPx(R.dimen.default_media_controller_back_margin_left))
        findViewById<ImageView?>(R.id.back)?.visibility = View.VISIBLE
        setLayoutParams(findViewById(R.id.ivPlayerShare), width = dimenPx(R.dimen.default_media_controller_icon_size), height = dimenPx(R.dimen.default_media_controller_icon_size), marginRight = dimenPx(R.dimen.default_media_controller_share_margin_right))
        findViewById<ImageView?>(R.id.ivPlayerShare)?.visibility = View.VISIBLE
        setLayoutParams(findViewById(R.id.layout_bottom), height = dimenPx(R.dimen.default_media_control_bottom_height))
        // The bottom padding is removed here; setScreenNormal restores it.
        findViewById<LinearLayout?>(R.id.layout_bottom)?.setPadding(0, 0, 0, 0)
        // Null margins leave the current margins untouched.
        setLayoutParams(findViewById(R.id.start), width = dimenPx(R.dimen.default_media_controller_play_pause_size), height = dimenPx(R.dimen.default_media_controller_play_pause_size), marginLeft = null, marginRight = null)
        setLayoutParams(findViewById(R.id.start_layout), width = null, height = null, marginLeft = dimenPx(R.dimen.default_media_controller_time_margin_start), marginRight = null)
        setLayoutParams(findViewById(R.id.current), width = null, height = null, marginLeft = dimenPx(R.dimen.default_media_controller_time_end_margin_end), marginRight = null)
        findViewById<TextView?>(R.id.current)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        findViewById<SeekBar?>(R.id.bottom_seek_progress)?.thumb = context.getDrawable(R.drawable.bg_default_media_round_progress_thumb)
        setLayoutParams(findViewById(R.id.total), width = null, height = null, marginLeft = null, marginRight = dimenPx(R.dimen.default_media_controller_duration_margin_end))
        findViewById<TextView?>(R.id.total)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // The voice button is shown only on API 23 and up, matching init, where its mute handling
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById<ImageView?>(R.id.ivVoice)?.visibility = View.VISIBLE
        }
        findViewById<ImageView?>(R.id.fullscreen)?.visibility = View.GONE
    }

    /**
     * Normal screen uses the smaller sizes, 11sp times and the small thumb. It hides share and
     * voice, and shows the fullscreen button again.
     */
    override fun setScreenNormal() {
        super.setScreenNormal()
        findViewById<View>(R.id.vStateBarBg)?.visibility = View.GONE

        setLayoutParams(findViewById(R.id.layout_top), height = dimenPx(R.dimen.default_titleBar_height))

        setLayoutParams(findViewById(R.id.back), width = dimenPx(R.dimen.default_media_controller_icon_size2), height = dimenPx(R.dimen.default_media_controller_icon_size2), marginLeft = dimenPx(R.dimen.default_media_controller_back_margin_left2))

        findViewById<ImageView?>(R.id.back)?.visibility = View.VISIBLE
        setLayoutParams(findViewById(R.id.ivPlayerShare), width = dimenPx(R.dimen.default_media_control_bottom_height2), height = dimenPx(R.dimen.default_media_control_bottom_height2), marginRight = dimenPx(R.dimen.default_media_controller_share_margin_right2))
        findViewById<ImageView?>(R.id.ivPlayerShare)?.visibility = View.GONE
        setLayoutParams(findViewById(R.id.layout_bottom), height = dimenPx(R.dimen.default_media_control_bottom_height2))
        findViewById<LinearLayout?>(R.id.layout_bottom)?.setPadding(0, 0, 0, dimenPx(R.dimen.indent_9))
        setLayoutParams(findViewById(R.id.start), width = dimenPx(R.dimen.indent_23), height = dimenPx(R.dimen.indent_23), marginLeft = null, marginRight = null)
        setLayoutParams(findViewById(R.id.start_layout), width = null, height = null, marginLeft = dimenPx(R.dimen.default_media_controller_start_layout_margin_start), marginRight = null)
        setLayoutParams(findViewById(R.id.current), width = null, height = null, marginLeft = dimenPx(R.dimen.default_media_controller_time_margin_small), marginRight = null)
        findViewById<TextView?>(R.id.current)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)
        findViewById<SeekBar?>(R.id.bottom_seek_progress)?.thumb = context.getDrawable(R.drawable.bg_small_media_round_progress_thumb)
        setLayoutParams(findViewById(R.id.total), width = null, height = null, marginLeft = null, marginRight = dimenPx(R.dimen.default_media_controller_time_margin_small))
        findViewById<TextView?>(R.id.total)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)

        findViewById<ImageView?>(R.id.ivVoice)?.visibility = View.GONE

        findViewById<ImageView?>(R.id.fullscreen)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.fullscreen)!!.setImageResource(R.drawable.ic_jzvd_enlarge)

    }

    /**
     * Releasing the touch ends the long-press speed-up. Playback returns to 1x only if tvSpeed
     * shows that the speed-up is active.
     */
    override fun touchActionUp() {
        super.touchActionUp()
        val tvSpeed = findViewById<TextView?>(R.id.tvSpeed)
        if (tvSpeed != null && tvSpeed.visibility == View.VISIBLE) {
            mediaInterface.setSpeed(1F)
            findViewById<TextView?>(R.id.tvSpeed)?.visibility = View.GONE
        }

    }

    /**
     * getDimension returns pixels as a float, and toInt truncates it. For example, 24.75 becomes
     * 24.
     */
    fun dimenPx(@DimenRes dimenRes: Int): Int {
        return context.resources.getDimension(dimenRes).toInt()
    }

    // Only changes views whose parent is a LinearLayout
    private fun setLayoutParams(v: View?, width: Int? = null, height: Int? = null, marginLeft: Int? = null, marginRight: Int? = null) {
        (v?.layoutParams as? LinearLayout.LayoutParams)?.apply {
            // v.layoutParams is the same object as the cast receiver, so the change is made in
            // place.
            width?.let {
                v.layoutParams.width = it
            }
            height?.let {
                v.layoutParams.height = it
            }
            // Margins are rewritten only when at least one side is given. A null side keeps its
            // current margin, and top and bottom are always kept. Example: marginLeft 12 with an
            // existing right margin of 8 gives margins of (12, top, 8, bottom).
            if (marginLeft != null || marginRight != null) {
                this.setMargins(marginLeft ?: this.leftMargin, this.topMargin, marginRight
                        ?: this.rightMargin, this.bottomMargin)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_video_detail_player
    }
}
