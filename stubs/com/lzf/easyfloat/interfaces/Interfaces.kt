// Stand-in for EasyFloat 2.x (com.lzf.easyfloat): the float's listeners; see EasyFloat.
package com.lzf.easyfloat.interfaces

import android.animation.Animator
import android.view.MotionEvent
import android.view.View

fun interface OnInvokeView {
    fun invoke(view: View)
}

interface OnFloatAnimator {
    /**
     * Only an enter animation exists here, and dismissing removes the view at once. EasyFloat's
     * animator also has an exit animation, which runs before the float is removed.
     */
    fun enterAnim(view: View): Animator? = null
}

/** The callbacks registered through EasyFloat.Builder.registerCallback { ... }. */
class FloatCallbacks {
    internal var createResult: ((Boolean, String?, View?) -> Unit)? = null
    internal var show: ((View) -> Unit)? = null
    internal var hide: ((View) -> Unit)? = null
    internal var dismiss: (() -> Unit)? = null
    internal var touchEvent: ((View, MotionEvent) -> Unit)? = null
    internal var drag: ((View, MotionEvent) -> Unit)? = null
    internal var dragEnd: ((View) -> Unit)? = null

    inner class Builder {
        fun createResult(action: (Boolean, String?, View?) -> Unit) { createResult = action }
        fun show(action: (View) -> Unit) { show = action }
        fun hide(action: (View) -> Unit) { hide = action }
        fun dismiss(action: () -> Unit) { dismiss = action }
        fun touchEvent(action: (View, MotionEvent) -> Unit) { touchEvent = action }
        fun drag(action: (View, MotionEvent) -> Unit) { drag = action }
        fun dragEnd(action: (View) -> Unit) { dragEnd = action }
    }
}
