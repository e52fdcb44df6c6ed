package app.ui.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** The second half of a card flip: once the front is edge-on it hides, the back shows and turns in. */
class FlipAnimatorListener(
    private val fromView: View,
    private val toAnimator: Animator,
    private val toView: View
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        fromView.visibility = View.GONE
        toView.visibility = View.VISIBLE
        toAnimator.start()
    }
}
