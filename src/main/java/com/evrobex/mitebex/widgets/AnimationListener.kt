package com.evrobex.mitebex.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Ends a notice's slide: a slide that only springs back (reset) leaves it shown; one that moved it
 * off the screen hides it and puts it back in place for its next showing. A cancelled slide changes nothing.
 */
class AnimationListener(private val reset: Boolean, private val view: BaseNoticeView) : AnimatorListenerAdapter() {

    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (!reset && !cancelled) {
            view.visibility = View.GONE
            view.resetTranslation()
        }
    }
}
