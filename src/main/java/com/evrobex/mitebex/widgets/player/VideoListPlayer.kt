/*
 * Plays a video inside a list on top of BasePlayer. Each onState* override notifies
 * onStateChangeListener before calling super. onStatePlaying is the only one that reports started;
 * every other override shown reports stopped. Start clicks are reported to LiveApi when videoId is
 * set, and surface clicks are forwarded to onSurfaceContainerClick. A long press plays at 3x, with
 * tvSpeed's visibility as the flag, until the touch ends or is cancelled. The changeUiTo*
 * overrides act only in normal or fullscreen screen.
 */
package com.evrobex.mitebex.widgets.player

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.live.util.LiveApi
import com.evrobex.mitebex.R

class VideoListPlayer : BasePlayer {

    interface OnStateChangeListener {
        fun onPlaybackStarted()
        fun onPlaybackStopped()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        showBarOnFirstStart = false
    }

    /**
     * Called with the surface_container view after BasePlayer's own surface click handling.
     */
    var onSurfaceContainerClick: OnClickListener? = null
    var onStateChangeListener: OnStateChangeListener? = null
    /**
     * When null, clickStart still starts playback but reports nothing.
     */
    var videoId: Long? = null

    override fun init(context: Context?) {
        super.init(context)
        // ACTION_CANCEL also resets the speed, for example when a scrolling parent takes over the
        // gesture. Returning false lets the view keep handling the events, which is how the long
        // click below is still detected.
        findViewById<FrameLayout?>(R.id.surface_container)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                val tvSpeed = findViewById<TextView?>(R.id.tvSpeed)
                if (tvSpeed != null && tvSpeed.visibility == View.VISIBLE) {
                    mediaInterface.setSpeed(1F)
                    findViewById<TextView?>(R.id.tvSpeed)?.visibility = View.GONE
                }
            }
            false
        }
        findViewById<FrameLayout?>(R.id.surface_container)?.setOnLongClickListener {
            val tvSpeed = findViewById<TextView?>(R.id.tvSpeed)
            if (tvSpeed != null && tvSpeed.visibility == View.GONE) {
                mediaInterface.setSpeed(3F)
                findViewById<TextView?>(R.id.tvSpeed)?.visibility = View.VISIBLE
            }
            // Returning true consumes the long click, so releasing the press does not also count
            // as a click.
            true
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_video_list_player
    }

    override fun changeUiToPreparing() {
        // In any other screen mode these overrides leave the controls as they are.
        if (screen == SCREEN_NORMAL || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisiblity(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, false)
            updateStartImage()
        }
    }

    override fun changeUiToPlayingClear() {
        if (screen == SCREEN_NORMAL || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisiblity(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, false)
        }
    }

    override fun changeUiToNormal() {
        if (screen == SCREEN_NORMAL || screen == SCREEN_FULLSCREEN) {
            setAllControlsVisiblity(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, INVISIBLE, false)
            updateStartImage()
        }
    }

    override fun onStateError() {
        Log.i("JZVD", "onStateError")
        onStateChangeListener?.onPlaybackStopped()
        super.onStateError()
    }

    override fun clickStart() {
        super.clickStart()
        // The click is reported only when videoId is set, and only after super.clickStart has run.
        videoId?.let { videoId ->
            LiveApi.instance.uploadClickNum(context, videoId)
            LiveApi.instance.completeTask(context, 1009L, videoId.toString())
        }
    }

    /**
     * Follows the same state mapping as the detail player but uses this player's own icons. The
     * final branch keeps the button's current visibility.
     */
    override fun updateStartImage() {
        if (state == STATE_PLAYING) {
            startButton.visibility = View.VISIBLE
            startButton.setImageResource(R.drawable.ic_jzvd_pause)
            replayTextView.visibility = View.GONE
        } else if (state == STATE_ERROR) {
            startButton.visibility = View.INVISIBLE
            replayTextView.visibility = View.GONE
        } else if (state == STATE_AUTO_COMPLETE) {
            startButton.visibility = View.VISIBLE
            startButton.setImageResource(R.drawable.icon_play)

            replayTextView.visibility = VISIBLE
        } else {
            startButton.setImageResource(R.drawable.ic_jzvd_play)
            replayTextView.visibility = View.GONE
        }
    }

    override fun onStateAutoComplete() {
        Log.i("JZVD", "onStateAutoComplete")
        onStateChangeListener?.onPlaybackStopped()
        super.onStateAutoComplete()
    }

    override fun onStateNormal() {
        onStateChangeListener?.onPlaybackStopped()
        super.onStateNormal()
    }

    override fun onStatePreparing() {
        onStateChangeListener?.onPlaybackStopped()
        super.onStatePreparing()
    }

    override fun onStatePreparingPlaying() {
        onStateChangeListener?.onPlaybackStopped()
        super.onStatePreparingPlaying()
    }

    override fun onStatePreparingChangeUrl() {
        onStateChangeListener?.onPlaybackStopped()
        super.onStatePreparingChangeUrl()
    }

    override fun onStatePlaying() {
        onStateChangeListener?.onPlaybackStarted()
        super.onStatePlaying()
    }

    override fun onStatePause() {
        onStateChangeListener?.onPlaybackStopped()
        super.onStatePause()
    }

    override fun clickSurfaceContainer() {
        super.clickSurfaceContainer()
        onSurfaceContainerClick?.onClick(findViewById(R.id.surface_container))
    }
}
