package com.evrobex.mitebex.widgets.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Shows a player-list item, hidden while it waits for its turn, once its slide starts. */
class JqPlayerVAnimatorListener(private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        view.visibility = View.VISIBLE
    }
}
