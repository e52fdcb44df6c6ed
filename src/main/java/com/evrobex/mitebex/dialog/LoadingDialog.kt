package com.evrobex.mitebex.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.widget.ProgressBar

/**
 * A spinner over the screen. showDelayed shows it only when the work takes longer than a moment,
 * so quick requests don't flash it; dismiss also drops a pending show.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    private val handler = Handler(Looper.getMainLooper())
    private val showTask = Runnable { show() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(ProgressBar(context))
        setCancelable(false)
    }

    fun showDelayed(delayMillis: Long = 500L) {
        handler.removeCallbacks(showTask)
        handler.postDelayed(showTask, delayMillis)
    }

    override fun dismiss() {
        handler.removeCallbacks(showTask)
        if (isShowing) {
            super.dismiss()
        }
    }
}
