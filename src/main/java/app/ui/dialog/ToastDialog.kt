/*
 * Shows a titled notice that dismisses itself after three seconds and updates a seconds countdown
 * label on each tick.
 */
package app.ui.dialog

import android.content.Context
import android.os.CountDownTimer
import android.widget.TextView
import com.evrobex.mitebex.R

class ToastDialog(context: Context, val title: String) : BaseDialog(context) {

    var hideTimer: HideTimer? = null


    override fun getLayoutId(): Int = R.layout.dialog_report_success

    override fun initData() {
        super.initData()
        // Ticking every 1000 ms over 3000 ms gives roughly one label update per second before
        // onFinish dismisses the dialog.
        hideTimer = HideTimer(3000, 1000).apply { start() }
    }

    override fun initView() {
        findViewById<TextView>(R.id.tvReportSuccessTitle)?.text = title
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling on detach keeps a pending tick or finish from touching a dialog whose window
        // is gone.
        hideTimer?.cancel()
        hideTimer = null
    }

    inner class HideTimer(millis: Long, countdownInterval: Long) : CountDownTimer(millis, countdownInterval) {

        override fun onFinish() {
            dismiss()
        }

        override fun onTick(millisUntilFinished: Long) {
            // round to the nearest whole second
            val sec = (millisUntilFinished + 500) / 1000
            findViewById<TextView>(R.id.tvReportSuccessHideTime)?.also { timeTv ->
                timeTv.text = "（${sec}${context.getString(R.string.second)}）"
            }
        }

    }

}
