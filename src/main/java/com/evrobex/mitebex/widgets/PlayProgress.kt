/*
 * Shows match progress as a progress bar with a text label that slides along it, plus a blinking
 * marker. updateState is the entry point. It turns the game state code, and for source type 1 also
 * the minute text, into a bar value, a max of 4 or 90, and a label. For source type 1 with a
 * positive state, a main-thread Handler calls tickProgress every minute, which advances the shared
 * progressValue and reschedules itself. Meanwhile setPrimeVisible runs a Timer that toggles the
 * marker each second. onDetachedFromWindow stops both.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.model.ScheduleLiveBean

import java.util.Timer
import java.util.TimerTask

class PlayProgress : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_play_progress, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.view_play_progress, this)
    }

    private val logTag = "PlayProgressTag"
    /**
     * timer drives the marker blink, and progressValue is the unclamped minute counter that
     * tickProgress keeps advancing.
     */
    private var timer: Timer? = null
    private var progressValue = 0

    private fun setMax(max: Int) {
        findViewById<ProgressBar>(R.id.pbPlayerProgress)?.apply {
            this.max = max
        }
    }

    private fun setProgress(progress: Int) {
        Log.i(logTag, "setProgress $progress")
        val progressBar = findViewById<ProgressBar>(R.id.pbPlayerProgress)
        var pro = progress
        // Values above the bar's max are clamped, so minute 95 on a max of 90 shows 90. The
        // clamped value is also used to place the label.
        if (progressBar != null && progress > progressBar.max) {
            pro = progressBar.max
        }
        progressBar?.apply {
            this.progress = pro
        }
        // Before the first layout the width is 0, so positioning waits for a one-shot global
        // layout listener that removes itself on its first call.
        if (width > 0) {
            updateTextPosition(pro)
        } else {
            viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    updateTextPosition(pro)
                }
            })
        }
    }

    private fun setText(value: String) {
        findViewById<TextView>(R.id.tvPlayerProgressText)?.apply {
            text = value
        }
    }

    fun updateTextPosition(progress: Int) {
        val progressBar = findViewById<ProgressBar>(R.id.pbPlayerProgress)
        val textContainer = findViewById<LinearLayout>(R.id.tvPlayerProgressTextContainer)
        if (progressBar == null || textContainer == null) {
            return
        }
        val max = progressBar.max
        // Centres the label over the filled end, then keeps it inside the view, with integer math.
        // Example with width 400 and container 60: progress 45 of 90 gives 400*45/90-30=170.
        // Progress 0 gives -30, clamped to 0. Progress 90 gives 370, clamped to 340.
        var offsetRange = width * progress / max - textContainer.width / 2
        if (offsetRange < 0) {
            offsetRange = 0
        } else if (offsetRange > width - textContainer.width) {
            offsetRange = width - textContainer.width
        }
        // The container's params are cast to RelativeLayout.LayoutParams and reassigned so the new
        // left margin triggers a relayout.
        val layoutParam = textContainer.layoutParams as RelativeLayout.LayoutParams
        layoutParam.setMargins(offsetRange, 0, 0, 0)
        textContainer.layoutParams = layoutParam
    }

    fun setPrimeVisible(show: Boolean) {
        if (show) {
            findViewById<TextView>(R.id.tvPlayerProgressPrime)!!.visibility = View.VISIBLE
            // Cancelling any existing timer keeps a single blink loop running. The first toggle
            // comes after one second, then one every second.
            timer?.cancel()
            timer = Timer()
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the timer's own thread, so the visibility change is posted
                    // to the view's UI thread.
                    this@PlayProgress.post {
                        val prime = findViewById<TextView>(R.id.tvPlayerProgressPrime)
                        if (prime!!.visibility == View.VISIBLE) {
                            prime!!.visibility = View.INVISIBLE
                        } else {
                            prime!!.visibility = View.VISIBLE
                        }
                    }
                }
            }, 1000, 1000)
        } else {
            findViewById<TextView>(R.id.tvPlayerProgressPrime)!!.visibility = View.INVISIBLE
            timer?.cancel()
            timer = null
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
        timer = null
        // This removes the pending tick callbacks, so the minute counter stops once the view
        // leaves the window.
        handler?.removeCallbacksAndMessages(null)
    }

    private var handler: Handler? = null
    private var ballInfo: BallInfoBean? = null

    fun updateState(sourceType: Int, ballInfo: BallInfoBean) {
        this.ballInfo = ballInfo
        try {
            // A null game_state counts as 0. A non-numeric one throws, the outer catch swallows
            // it, and the view stays unchanged.
            val synchroState = ballInfo.game_state?.toInt() ?: 0
            when (sourceType) {
                2 -> {
                    // Source type 2 uses a 4-step bar. States 1 to 4 map to themselves, 5 to 7 and
                    // -1 fill it, 50 sets it to 2, and 0 or any other value empties it.
                    val progress = when (synchroState) {
                        0 -> {
                            0
                        }

                        in 1..4 -> {
                            synchroState
                        }

                        in 5..7 -> {
                            4
                        }

                        50 -> {
                            2
                        }

                        -1 -> {
                            4
                        }

                        else -> {
                            0
                        }
                    }

                    setMax(4)
                    setProgress(progress)

                    // The label is only replaced when state_str is non-null.
                    ballInfo.state_str?.let { setText(it) }
                }

                1 -> {
                    // Source type 1 uses a 90-step bar. Here -1 and unknown positive states fill
                    // it, 2 sets 45, and 1 and 3 read the minute from state_str.
                    val progress = when (synchroState) {
                        -1 -> {
                            90
                        }

                        0 -> {
                            0
                        }

                        1, 3 -> {
                            val str = ballInfo.state_str
                            if (str != null) {
                                try {
                                    // For example, "45+2" is cut to "45" and gives 46, "30" gives
                                    // 30, and text that does not parse gives 0.
                                    if (str.contains("+")) {
                                        val index = str.indexOf("+")
                                        val score = str.substring(0, index)
                                        score.toInt() + 1
                                    } else {
                                        str.toInt()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    0
                                }
                            } else {
                                0
                            }
                        }

                        2 -> {
                            45
                        }

                        else -> {
                            if (synchroState > 0) 90 else 0
                        }
                    }

                    // Stored before clamping so tickProgress counts on from the parsed minute.
                    progressValue = progress
                    setMax(90)
                    setProgress(progress)

                    // If the formatted text is blank, the raw state_str is shown instead.
                    var text = ScheduleLiveBean.fbStateStr(context, ballInfo.state_str, synchroState, progress)
                    if (text.trim().isEmpty()) {
                        text = ballInfo.state_str
                    }
                    setText(text)
                    setPrimeVisible(synchroState == 1 || synchroState == 3)

                    if (synchroState > 0) {
                        // Callbacks are removed from the old handler before it is replaced.
                        // Removal only affects the handler they were posted to, so otherwise an
                        // old tick chain would keep running.
                        handler?.removeCallbacksAndMessages(null)

                        handler = Handler(Looper.getMainLooper())
                        // The state text and code from this call are captured, and every later
                        // tick reuses them until the next updateState.
                        val stateStr = ballInfo.state_str
                        handler?.postDelayed({
                            tickProgress(stateStr, synchroState)
                        }, 60 * 1000L)
                    } else {
                        handler?.removeCallbacksAndMessages(null)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Advances the match minute once a minute and reschedules itself
    private fun tickProgress(stateStr: String?, synchroState: Int) {
        // Example in state 1 at minute 44: the next ticks show 45 and 46 in the text, but the bar
        // stops at 45. In states 3 and above the bar stops at 90.
        progressValue++

        var text = ScheduleLiveBean.fbStateStr(context, stateStr, synchroState, progressValue)
        if (text.trim().isEmpty()) {
            text = stateStr
        }
        setText(text)
        var barValue = progressValue
        if (synchroState >= 3) {
            if (barValue > 90) {
                barValue = 90
            }
        } else if (synchroState >= 1) {
            if (barValue > 45) {
                barValue = 45
            }
        }
        setProgress(barValue)
        // Rescheduling on the same handler lets a single removeCallbacksAndMessages end the whole
        // chain.
        handler?.postDelayed({
            tickProgress(stateStr, synchroState)
        }, 60 * 1000L)
    }
}
