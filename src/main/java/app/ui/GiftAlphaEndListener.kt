/*
 * When the fade ends, the cell drops its gift data and becomes INVISIBLE, so it keeps its layout
 * space. It is then moved back to the INIT state.
 */
package app.ui

import android.animation.Animator
import android.util.Log
import android.view.View
import com.evrobex.mitebex.widgets.GiftCellView

/**
 * 礼物透明度动画监听器
 * 
 * 在透明度动画完成后隐藏组件
 * 
 * @param cellView 礼物单元格视图
 */
class GiftAlphaEndListener(private val cellView: GiftCellView) : GiftCellView.EmptyAnimatorListener() {
    override fun onAnimationEnd(animation: Animator) {
        cellView.giftData = null
        //隐藏自己
        cellView.visibility = View.INVISIBLE
        Log.i(cellView.logTag, "onAnimationEnd alphaSet")
        GiftCellView.applyState(cellView, GiftCellView.GIFT_CELL_STATE.INIT)
    }
}
