package app.ui

import android.view.View
import android.view.animation.Animation
import com.evrobex.mitebex.widgets.RealtimeDataView

/** Hides the real-time data view once its exit animation ends. */
class RealtimeDataHideListener(private val view: RealtimeDataView) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
    }

    override fun onAnimationEnd(animation: Animation?) {
        view.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
