/*
 * When the drop-down ends, message 201 is queued on the cell's handler for the cell's expiry time,
 * and the cell moves to state 4.
 */
package app.ui

import android.animation.Animator
import android.util.Log
import com.evrobex.mitebex.widgets.GiftCellView

/**
 * 礼物下滑动画监听器
 * 
 * 在下滑动画完成后延迟触发消失
 * 
 * @param cellView 礼物单元格视图
 */
class GiftTranslateDownListener(private val cellView: GiftCellView) : GiftCellView.EmptyAnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        // 2级礼物展示6秒，其余展示3秒
        val isBigGift = cellView.giftData != null && cellView.giftData!!.giftLevel == 2
        val totalTime = if (isBigGift) 6000L else 3000L
        val timeLeft = cellView.expireTime - System.currentTimeMillis()
        // The handler waits only if 1 to totalTime ms remain; otherwise the message is sent at
        // once. For example, a normal gift with 2500 ms left waits 2500 ms, but one with 4000 ms
        // left is sent at once.
        if (1 <= timeLeft && timeLeft <= totalTime) {
            cellView.cellHandler.sendEmptyMessageDelayed(201, timeLeft)
        } else {
            cellView.cellHandler.sendEmptyMessage(201)
        }
        Log.i(cellView.logTag, "onAnimationEnd translateDown")
        GiftCellView.applyState(cellView, 4)
    }
}
