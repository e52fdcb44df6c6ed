/*
 * Runs an 11-second CountDownTimer with 1-second ticks, reporting a falling count that starts at
 * 10, then completes with 0.
 */
package app.bridge

import android.os.CountDownTimer
import app.ui.jsbridge.JsCallback

class ProgressCountdown(private val handler: JsCallback<Int>) : CountDownTimer(11000, 1000) {

    private var time = 10

    override fun onTick(millUntilFinish: Long) {
        handler.onProgress(time--)
    }

    override fun onFinish() {
        handler.complete(0)
    }
}
