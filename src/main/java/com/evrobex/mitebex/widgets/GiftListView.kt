/*
 * Shows incoming gifts as cells stacked in three slot positions: new gifts slide into slot 0 and
 * earlier ones are pushed down. addGift first merges a gift into a showing cell or a pending entry
 * with the same uid and id. Otherwise it queues the gift, and priority 1 gifts go ahead of other
 * users' gifts. arrangeGift then asks moveDownCell whether slot 0 can be freed by shifting showing
 * cells down, and if so sends one consume message to a main-looper handler. The handler takes the
 * head of pendingGifts, reuses an idle cell or creates one, and after layout slides it in. That
 * slide-in, like every cell state change, calls arrangeGift again while gifts remain.
 */
package com.evrobex.mitebex.widgets

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.GiftSlideOutListener
import app.ui.GiftTranslateDownListener
import com.evrobex.mitebex.model.ExGiftBean

class GiftListView : ConstraintLayout, GiftCellView.OnStateChangedListener {

    private val logTag = "GiftListViewTag"

    private val cells = mutableListOf<GiftCellView>()
    private val pendingGifts = mutableListOf<ExGiftBean>()
    /**
     * Message code for the handler. arrangeGift checks for it, so at most one consume message is
     * queued at a time.
     */
    private val consumeMessageWhat = 100
    /**
     * Consumes one pending gift per message. Each further gift needs another arrangeGift pass to
     * free slot 0.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == consumeMessageWhat) {
                if (pendingGifts.isNotEmpty()) {
                    Log.i(logTag, "consumeFirstGift size:" + pendingGifts.size)
                    // Always takes the head of the queue, so the order built by addGift decides
                    // which gift shows next.
                    val data = pendingGifts.removeAt(0)
                    // 找到一个可用的view，滑入显示
                    var targetCell = cells.firstOrNull { !it.isShowing }
                    // No idle cell exists, so a new one is created, added as a child and given
                    // this view as its state listener. cells only grows; idle cells are reused on
                    // later passes.
                    if (targetCell == null) {
                        targetCell = GiftCellView(context)
                        targetCell.layoutParams = RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                        )
                        addView(targetCell)
                        cells.add(targetCell)
                        targetCell.onStateChangedListener = this@GiftListView
                    }
                    targetCell.setData(data)
                    // Kept invisible until the posted animateCellIn runs after layout, when the
                    // cell's width is known for the slide-in start offset.
                    targetCell.visibility = View.INVISIBLE
                    // after first assignment, receive size, set visibility visible
                    this@GiftListView.post {
                        animateCellIn(targetCell, this@GiftListView)
                    }
                    // The listener fires when the gift leaves the queue, before its enter
                    // animation finishes.
                    onConsumeListener?.onConsume(data)
                }
            }
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflates the list layout directly into this view; the second constructor does the same.
        View.inflate(context, 2131493234, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, 2131493234, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clears the handler's queued consume messages so no further cells are filled once the
        // view leaves the window.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Each cell created by the handler reports here, and any state change may free a slot, so
     * arrangement is retried.
     */
    override fun onStateChanged(state: Int) {
        Log.i(logTag, "onStateChanged state=$state")
        arrangeGift()
    }

    fun arrangeGift() {
        // Nothing queued means nothing to place. A merge into a showing cell also ends up here
        // with an empty queue when nothing else waits.
        if (pendingGifts.isEmpty()) {
            return
        }
        Log.i(logTag, "arrangeGift size:" + pendingGifts.size)
        // A consume is already pending; sending another would place two gifts into slot 0 at once.
        if (handler.hasMessages(consumeMessageWhat)) {
            return
        }
        // 已经显示的
        val showingMap = mutableMapOf<Int, GiftCellView>()
        // Keyed by currentPosition. If two showing cells report the same position, the later one
        // in cells wins.
        cells.forEach {
            if (it.isShowing) {
                showingMap[it.currentPosition] = it
            }
        }
        // decide move which one down
        if (moveDownCell(showingMap, 0)) {
            // Slot 0 is free, or is being freed by the animations just started, so the next gift
            // can enter.
            handler.sendEmptyMessage(consumeMessageWhat)
        }
    }

    /**
     * Returns true when slot index is empty or its cell can move one slot down. Example: cells at
     * 0 and 1 are in state 2 and slot 2 is empty. index 2 is null and returns true, so the cell at
     * 1 moves to 2 and the cell at 0 moves to 1. If all three slots are occupied, index 2 returns
     * false and nothing moves.
     */
    fun moveDownCell(map: Map<Int, GiftCellView>, index: Int): Boolean {
        val current = map[index]
        if (current == null) {
            Log.i(logTag, "moveDownCellIfItCan true when null. index=$index")
            return true
        } else if (index == 2) {
            Log.i(logTag, "moveDownCellIfItCan false when 2. index=$index")
            return false
        } else {
            // Only cells in state 2 or 4 may be moved; a cell in any other state stops every cell
            // above it.
            if (current.state == 2 || current.state == 4) {
                // The deeper slot is resolved first, so lower cells start moving before the cells
                // above them.
                if (moveDownCell(map, index + 1)) {
                    // Reduces to index == currentPosition, i.e. the cell really sits in the slot
                    // it is keyed under.
                    if (index + 1 == current.currentPosition + 1) {
                        current.currentPosition = index + 1
                        // Cancels the cell's own queued message 201 before the move.
                        current.cellHandler.removeMessages(201)
                        val distance = current.resources.getDimension(2131165673)
                        val animator = ObjectAnimator.ofFloat(
                            current,
                            "translationY",
                            current.y,
                            current.y + distance
                        )
                        // Moves the cell down by a dimension resource over 350 ms. It is set to
                        // state 3 until GiftTranslateDownListener handles the end.
                        animator.duration = 350
                        current.setState(3)
                        animator.addListener(GiftTranslateDownListener(current))
                        animator.start()
                    }
                    Log.i(logTag, "moveDownCellIfItCan true when next can index=$index")
                    return true
                } else {
                    Log.i(logTag, "moveDownCellIfItCan false when next cann't. index=$index")
                    return false
                }
            } else {
                Log.i(logTag, "moveDownCellIfItCan false when it cann't. index=$index")
                return false
            }
        }
    }

    /**
     * Merge, then queue, then arrange: a gift merged into a showing cell never enters
     * pendingGifts.
     */
    fun addGift(bean: ExGiftBean) {
        Log.i(logTag, "inputData id:" + bean.id)
        // 找是否有相同的
        cells.forEach { cell ->
            if (cell.isShowing) {
                val data = cell.giftData
                if (data != null && data.uid == bean.uid && data.id == bean.id) {
                    // 合并
                    if (cell.mergeGift(bean)) {
                        // 提示在消费中
                        onConsumeListener?.onConsume(bean)
                        // 被合并至显示窗口，不需要加入列表
                        return
                    }
                }
            }
        }
        // 找是否与等待的相同 并合并
        var handled = false
        // Adds the count to the first pending match only. The listener is not called here; it
        // fires once the merged entry is consumed.
        pendingGifts.forEach {
            if (!handled && it.uid == bean.uid && it.id == bean.id) {
                // 合并
                it.giftNum += bean.giftNum
                handled = true
            }
        }
        if (!handled) {
            // 优先级
            val priority: Int? = bean.priority
            // Example: pending is [A(u1), B(u1), C(u2)]. A priority gift from u1 goes to index 2,
            // before C; one from u3 goes to index 0. It is appended when every pending gift is
            // from the same user.
            if (priority == 1) {
                if (pendingGifts.isNotEmpty()) {
                    // 排在下一个 同一个用户上一个；否则排到最后
                    var added = false
                    for (index in pendingGifts.indices) {
                        if (bean.uid != pendingGifts[index].uid) {
                            pendingGifts.add(index, bean)
                            added = true
                            break
                        }
                    }
                    if (!added) {
                        pendingGifts.add(bean)
                    }
                } else {
                    // 直接加入
                    pendingGifts.add(bean)
                }
            } else {
                // 直接加入
                pendingGifts.add(bean)
            }
        }
        // Runs even after merging into a pending entry, so a free slot is used right away.
        arrangeGift()
    }

    /**
     * Receives each gift when it is taken from the queue or merged into a showing cell.
     */
    var onConsumeListener: ConsumeListener? = null

    interface ConsumeListener {
        fun onConsume(bean: ExGiftBean)
    }

    companion object {
        /**
         * Resets the cell to slot 0 at full opacity, because a reused cell may still carry the
         * offset from earlier moves.
         */
        private fun animateCellIn(current: GiftCellView, giftListView: GiftListView) {
            current.visibility = View.VISIBLE
            current.x = 0f
            current.y = 0f
            current.alpha = 1f
            current.currentPosition = 0
            val animator =
                ObjectAnimator.ofFloat(current, "translationX", -current.width.toFloat(), 0f)
            animator.duration = 350
            current.setState(GiftCellView.GIFT_CELL_STATE.READY_ENTER_ANIMATOR)
            animator.addListener(GiftSlideOutListener(current))
            animator.start()
            // Keeps the chain going: another pass tries to push this cell down so the next gift
            // can follow.
            if (giftListView.pendingGifts.isNotEmpty()) {
                giftListView.arrangeGift()
            }
        }
    }
}
