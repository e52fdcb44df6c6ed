/*
 * A notice panel that the user can drag sideways to dismiss, and that can also be shown for a set
 * time and then hidden. While the finger moves, the view's layout position shifts with it. On
 * release, the drag distance decides between a click, a spring back or a slide out, and the last
 * two run as a translationX animation. A main-thread handler schedules the hide.
 */
package com.evrobex.mitebex.widgets

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import kotlin.math.abs

open class BaseNoticeView : ConstraintLayout {

    /**
     * Raw screen X of the previous touch event; each ACTION_MOVE shifts the view by the difference
     * from it.
     */
    private var lastTouchX = 0F
    /**
     * Layout left before the first drag. It is captured only while it still holds 0, so it stays
     * fixed across later gestures.
     */
    private var initialLeft = 0
    private val handler: Handler = Handler(Looper.getMainLooper())
    var onViewClickListener: View.OnClickListener? = null
    private var animator: ObjectAnimator? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            val ex = event.rawX
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastTouchX = ex
                    if(initialLeft == 0){
                        initialLeft = left
                    }
                    Log.i("NoticeViewTag","ACTION_DOWN ex:"+ex)
                }

                MotionEvent.ACTION_UP -> {
                    // 获取x轴的偏移量
                    val offsetX = left - initialLeft
                    Log.i("NoticeViewTag","ACTION_DOWN offsetX:"+offsetX)
                    //偏移量小于1/10视为点击
                    if (abs(offsetX) < width / 10) {
                        offsetLeftAndRight(-offsetX)
                        onViewClickListener?.onClick(this)
                        return true
                    }
                    // Between a tenth and a third (30 to 99 px at width 300) the view animates
                    // back. From 100 px it slides a full width off in the drag direction, e.g.
                    // -150 animates to -300.
                    if (abs(offsetX) < width / 3) {
                        // 恢复原状
                        animateTranslation(translationX, -offsetX.toFloat(), true)
                    } else if (offsetX < 0) {
                        // 被往左改变了
                        // 我们应该移动的距离是 负的整个宽度
                        animateTranslation(translationX, -width.toFloat(), false)
                    } else {
                        animateTranslation(translationX, width.toFloat(), false)
                        // 同理，我们应该移动的距离是整个宽度了。
                    }
                }

                // This moves the layout bounds, not translationX, so ACTION_UP can read the drag
                // distance from left.
                MotionEvent.ACTION_MOVE -> {
                    val diff = ex - lastTouchX
                    offsetLeftAndRight(diff.toInt())
                    lastTouchX = ex
                }
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true
    }
    /**
     * A running animation is cancelled first so it cannot write translationX back after the reset.
     */
    fun resetTranslation() {
        if (animator?.isRunning == true) {
            animator?.cancel()
        }
        translationX = 0F
    }
    /**
     * The animator is kept in the field so resetTranslation can cancel it. What happens when it
     * ends is left to AnimationListener, given the reset flag.
     */
    fun animateTranslation(from: Float, to: Float, reset: Boolean) {
        // 动画移动到合理的位置
        animator = ObjectAnimator.ofFloat(this, "translationX", from, to).apply {
            duration = 200 // 设置动画持续时间为200毫秒
            addListener(AnimationListener(reset,this@BaseNoticeView))
            start()
        }
    }

    fun showForDuration(time:Long){
        visibility = View.VISIBLE
        resetTranslation()
        // 移除之前的所有延时消息并且设置新的消息
        handler.removeCallbacksAndMessages(null)
        // After time milliseconds the view is hidden and its translation cleared. A second call
        // drops the pending hide first, so the timer restarts.
        handler.postDelayed({
            visibility = View.GONE
            resetTranslation()
        }, time)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
