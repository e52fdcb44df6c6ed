/*
 * When the slide-out ends, the cell is scheduled for dismissal, its animations are cleared with
 * playAnimations(null), and it moves to state 2.
 */
package app.ui

import android.animation.Animator
import android.util.Log
import com.evrobex.mitebex.widgets.GiftCellView

/**
 * 礼物侧滑移出动画监听器
 *
 */
class GiftSlideOutListener(private val cellView: GiftCellView) : GiftCellView.EmptyAnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        GiftCellView.scheduleDismiss(cellView)
        Log.i(cellView.logTag, "onAnimationEnd translateOutFromLeftEdge")
        cellView.playAnimations(null)

        GiftCellView.applyState(cellView, 2)
    }
}
