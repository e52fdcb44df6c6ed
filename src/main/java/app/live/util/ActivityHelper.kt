package app.live.util

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/** Window helpers of single screens: the status bar tint, and inputs kept above the soft keyboard. */
object ActivityHelper {

    private val keyboardListeners = mutableMapOf<Activity, ViewTreeObserver.OnGlobalLayoutListener>()

    /** Tints the status bar black at the given alpha (0 to 255). */
    fun setStatusBar(activity: Activity, alpha: Int) {
        activity.window.statusBarColor = Color.argb(alpha, 0, 0, 0)
    }

    /**
     * While registered, the screen's content moves up when the keyboard covers the focused input,
     * far enough to show the input and offsetDp below it.
     */
    fun register(activity: Activity, offsetDp: Int) {
        val content = activity.findViewById<View>(android.R.id.content) ?: return
        val offset = (offsetDp * activity.resources.displayMetrics.density).toInt()
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            content.getWindowVisibleDisplayFrame(visible)
            val focused = activity.currentFocus
            val covered = if (focused == null) 0 else {
                val location = IntArray(2)
                focused.getLocationOnScreen(location)
                location[1] - content.translationY.toInt() + focused.height + offset - visible.bottom
            }
            content.translationY = -maxOf(covered, 0).toFloat()
        }
        content.viewTreeObserver.addOnGlobalLayoutListener(listener)
        keyboardListeners[activity] = listener
    }

    fun unregister(activity: Activity) {
        keyboardListeners.remove(activity)?.let {
            activity.findViewById<View>(android.R.id.content)?.viewTreeObserver!!.removeOnGlobalLayoutListener(it)
        }
    }
}
