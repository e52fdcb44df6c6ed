/*
 * Plays one gift notice in a cell, showing avatar, sender name, gift name, gift image and an "xN"
 * count. setData fills the views and keeps a private copy of the bean. mergeGift adds further
 * counts to that copy and, while the cell is animating, replays a scale bump. scheduleDismiss
 * posts message 201 to the main-thread cellHandler, which fades the cell and slides it up. A state
 * value, written through setState or applyState and reported to onStateChangedListener, decides
 * whether a merge is still accepted.
 */
package com.evrobex.mitebex.widgets

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.GiftAlphaEndListener
import com.alibaba.fastjson.JSON
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ExGiftBean
import kotlinx.android.synthetic.main.layout_gift.view.*

/**
 * 自定义礼物播放控件
 */
class GiftCellView : ConstraintLayout {
    val logTag = "GiftCellViewTag"

    /**
     * 组装最终礼物数据
     */
    var giftData: ExGiftBean? = null
    /**
     * 礼物显示状态
     */
    var state = GIFT_CELL_STATE.INIT
        // The state is written only through setState or applyState, so every change reaches
        // onStateChangedListener.
        private set

    /**
     * 当前礼物显示在集合中的位置
     */
    var currentPosition = 0

    /**
     * 预计消失时间
     */
    var expireTime = 0L

    //回调消息  监听礼物显示状态
    interface OnStateChangedListener {
        fun onStateChanged(curState: Int)
    }


    //状态注解
    annotation class GIFT_CELL_STATE {
        companion object {

            // 初始值0
            const val INIT = 0

            //准备动画1
            const val READY_ENTER_ANIMATOR = 1

            //ENTER_ANIMATOR进入动画2
            const val ENTER_ANIMATOR = 2

            /**EXIT_ANIMATOR动画结束*/
            const val EXIT_ANIMATOR = 3

            /**NUM_ANIMATOR数字变化动画*/
            const val NUM_ANIMATOR = 4

            /**
             * 等待动画，礼物消失 动画结束准备销毁
             */
            const val GO_EXIT_ANIMATOR = 5
        }
    }


    // 消息201：显示时间到，开始渐隐
    val cellHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Message 201 is posted by scheduleDismiss. mergeGift clears it before a replay, and
            // onDetachedFromWindow clears it as well.
            if (msg.what == 201) {
                fadeOutAndHide(this@GiftCellView)
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    /**
     *  设置界面元素渐变隐去
     */
    private fun fadeOutAndHide(giftView: GiftCellView) {

        val animOut1 = ObjectAnimator.ofFloat(giftView, "alpha", 1f, 0.0f)
        // Moves translationY from the cell's current y to that value minus dimen_40, while alpha
        // goes from 1 to 0, both over 350 ms.
        val animOut2 = ObjectAnimator.ofFloat(giftView, "translationY", giftView.y, giftView.y - giftView.resources.getDimension(R.dimen.dimen_40))

        val animSetOut = AnimatorSet()
        animSetOut.playTogether(animOut1, animOut2)
        animSetOut.duration = 350
        // The state changes before the fade starts, so a mergeGift that arrives during the fade is
        // refused.
        giftView.setState(GIFT_CELL_STATE.GO_EXIT_ANIMATOR)
        animSetOut.addListener(GiftAlphaEndListener(giftView))
        animSetOut.start()
    }

    init {
        inflate(context, R.layout.layout_gift, this)

    }

    /**
     * 如果是当前礼物，自动把礼物数量加上
     *
     * @param bean
     */
    fun mergeGift(bean: ExGiftBean): Boolean {

        //当前没有礼物数据 则无法合并
        if (this.giftData == null) {
            /**礼物数据异常*/
            return false
        }
        // INIT and READY_ENTER_ANIMATOR only add the count. The animating states replay the
        // bump and restart the dismiss timer. GO_EXIT_ANIMATOR refuses the merge, so the caller
        // must show the gift elsewhere.
        when (state) {
            // Before the entry animation runs there is nothing to replay, but the count is still
            // added below.
            GIFT_CELL_STATE.INIT, GIFT_CELL_STATE.READY_ENTER_ANIMATOR -> {}

            GIFT_CELL_STATE.ENTER_ANIMATOR, GIFT_CELL_STATE.EXIT_ANIMATOR, GIFT_CELL_STATE.NUM_ANIMATOR -> {

                // Dropping the pending 201 keeps the old timer from hiding the cell. A new timer
                // starts when the image's scale bump ends.
                cellHandler.removeMessages(201)
                //动画播放结束
                playAnimations(object : EmptyAnimatorListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        Log.i(logTag, "onAnimationEnd set")
                        scheduleDismiss(this@GiftCellView)
                    }
                })
            }
            GIFT_CELL_STATE.GO_EXIT_ANIMATOR -> {
                /**已经接收到消失指令 准备解除引用*/
                return false
            }
        }
        giftData!!.apply {
            // Adds the incoming count to the kept copy; for example, 3 shown plus 2 sent gives 5,
            // and setGiftNum redraws the label as "x5".
            giftNum += bean.giftNum.toInt()
            setGiftNum(this)
        }
        return true
    }


    // Notifies the listener on every call, even when the state does not change.
    fun setState(@GIFT_CELL_STATE newState: Int) {
        this.state = newState
        onStateChangedListener?.onStateChanged(newState)
    }

    /**
     * 创建缩放动画
     */
    fun createScaleAnimator(target: View): Animator {
        // Keyframes 1.0, 1.3, 0.8 and 1.0 over 350 ms make the view grow by 30%, undershoot to
        // 80%, then settle at normal size.
        val animator = ValueAnimator.ofFloat(1.0f, 1.30f, 0.8f, 1.0f)
        animator.duration = 350
        animator.addUpdateListener { valueAnimator -> scaleView(target, valueAnimator) }
        return animator
    }

    /**
     *  设置缩放动画
     */
    private fun scaleView(view: View, valueAnimator: ValueAnimator) {
        val value = valueAnimator.animatedValue as Float

        view.scaleX = value
        view.scaleY = value
    }

    /**
     * 是否正在显示
     */
    val isShowing: Boolean
        get() = visibility == VISIBLE && state != GIFT_CELL_STATE.INIT

    /**
     * 开始动画
     */
    fun playAnimations(endListener: EmptyAnimatorListener?) {

        if (sdvGiftImg != null) {
            val width = sdvGiftImg.width.toFloat()
            val height = sdvGiftImg.height.toFloat()
            //初始化
            sdvGiftImg.scaleX = 1.0f
            sdvGiftImg.scaleY = 1.0f
            sdvGiftImg.pivotX = width / 2
            sdvGiftImg.pivotY = height

            val animatorGiftImg: Animator = createScaleAnimator(sdvGiftImg)
            // Only the image animator gets endListener, so the end callback is tied to the image
            // and not to the count.
            endListener?.let {
                animatorGiftImg.addListener(it)
            }
            animatorGiftImg.start()

            Log.i(logTag, "startAnimation set")
        }

        // The count animates only while it is visible. Its pivot is at the left bottom, so it
        // grows rightward and upward.
        if (gnvGiftNum != null && gnvGiftNum.visibility == VISIBLE) {

            val width = gnvGiftNum.width.toFloat()
            val height = gnvGiftNum.height.toFloat()

            gnvGiftNum.scaleX = 1.0f
            gnvGiftNum.scaleY = 1.0f
            gnvGiftNum.pivotX = 0f
            gnvGiftNum.pivotY = height

            val animatorGiftNum: Animator = createScaleAnimator(gnvGiftNum)
            animatorGiftNum.start()

        }
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        //移除所有待处理消息
        cellHandler.removeCallbacksAndMessages(null)
    }



    /**
     *  设置头像 昵称 礼物信息
     */
    fun setData(bean: ExGiftBean) {

        sdvUserAvatar?.setImageURI(bean.userImg)

        tvUserName?.text = bean.nickname

        tvGiftName?.text = resources.getString(R.string.service_send_gift) + bean.name

        sdvGiftImg?.setImageURI(bean.staticImg)

        setGiftNum(bean)

        // A backgroundColor of 2 picks the special background, and any other value picks the
        // normal one.
        if (bean.backgroundColor != 2) {
            ivCellBg?.setImageResource(R.mipmap.gift_normal_bg)
        } else {
            ivCellBg?.setImageResource(R.mipmap.gift_specword_bg)
        }

        try {
            // The JSON round trip gives giftData an object of its own, so mergeGift's additions
            // leave the caller's bean unchanged. If the round trip throws, giftData keeps its
            // earlier value, which on a first call is null and makes mergeGift return false.
            val fInfoStr = JSON.toJSONString(bean)
            giftData = JSON.parseObject(fInfoStr, ExGiftBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun setGiftNum(bean: ExGiftBean) {
        // A null or non-positive count hides the label with INVISIBLE, which keeps its space in
        // the layout.
        if (bean.giftNum != null && bean.giftNum.toInt() > 0) {
            gnvGiftNum?.text = "x" + bean.giftNum
            gnvGiftNum.visibility = VISIBLE
        } else {
            gnvGiftNum.visibility = INVISIBLE
        }
    }


    // No-op base class, so callers override only the callbacks they need.
    open class EmptyAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {}
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    }


    /**
     * 监听回调
     */
    var onStateChangedListener: OnStateChangedListener? = null


    companion object {

        /**
         *  数据自动销毁
         */
        fun scheduleDismiss(giftCellView: GiftCellView) {
            // Normal gifts stay 3000 ms and a giftLevel of 2 stays 6000 ms. expireTime records the
            // expected hide moment, for example now plus 6000 ms for level 2.
            var time = 3000L

            //高级礼物 显示时间6秒
            if (giftCellView.giftData != null && giftCellView.giftData?.giftLevel == 2) {
                time = 6000L
            }
            //预计消失时间
            giftCellView.expireTime = System.currentTimeMillis() + time
            giftCellView.cellHandler.sendEmptyMessageDelayed(201, time)
        }


        /**
         * 设置状态并通知监听
         */
        fun applyState(giftCellView: GiftCellView, @GIFT_CELL_STATE state: Int) {
            // Has the same effect as setState. The companion object can write the private setter.
            giftCellView.state = state
            giftCellView.onStateChangedListener?.onStateChanged(state)
        }
    }
}
