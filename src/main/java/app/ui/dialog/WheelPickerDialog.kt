/*
 * Shows two linked wheels. The right wheel lists only those rightItems entries whose matchNum
 * equals the matchName of the left wheel's current entry. The lists and starting indexes come from
 * the fragment arguments, and turning the left wheel rebuilds the right list and moves to its last
 * entry. Confirm passes both wheel positions to confirmListener and then closes, while cancel or a
 * tap on the root closes without calling it.
 */
package app.ui.dialog

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.live.view.wheel.adapter.WheelAdapter
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.WheelViewBean
import com.evrobex.mitebex.view.wheel.WheelView

class WheelPickerDialog : BaseDialogFragment() {
    override fun getLayoutId() = R.layout.dialog_wheel

    var rightItems: MutableList<WheelViewBean> = mutableListOf()
    /**
     * This list is cleared and refilled on each left-wheel change. The initial right list is built
     * separately, in addRightItems.
     */
    val filteredRightItems: MutableList<WheelViewBean> = mutableListOf()

    private lateinit var leftAdapter: WheelAdapter
    private lateinit var rightAdapter: WheelAdapter

    var confirmListener: OnWheelConfirmListener? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val leftItems: MutableList<WheelViewBean>? = arguments?.getParcelableArrayList("WHEEL_VIEW_LEFT_LIST_KEY")
        rightItems = arguments?.getParcelableArrayList("WHEEL_VIEW_RIGHT_LIST_KEY") ?: mutableListOf()
        val addRightItems: MutableList<WheelViewBean> = mutableListOf()
        val leftIndex = arguments?.getInt("WHEEL_VIEW_INDEX_LEFT_KEY") ?: 0
        val rightIndex = arguments?.getInt("WHEEL_VIEW_INDEX_RIGHT_KEY") ?: 0

        // This fallback is what gets compared against matchNum when there is no left list or the
        // chosen entry's matchName is null.
        val defaultValue = "----*"
        val leftItem: String = leftItems?.get(leftIndex)?.matchName ?: defaultValue
        for (i in rightItems) {
            if (leftItem == i.matchNum) {
                addRightItems.add(i)
            }
        }

        leftAdapter = WheelAdapter(leftItems)
        rightAdapter = WheelAdapter(addRightItems)
        val wvLeft: WheelView = view.findViewById(R.id.wvLeft)!!
        wvLeft.setAdapter(leftAdapter)
        val wvRight: WheelView = view.findViewById(R.id.wvRight)!!
        wvRight.setAdapter(rightAdapter)
        wvLeft.setCyclic(false)
        wvRight.setCyclic(false)
        wvLeft.setCurrentItem(leftIndex)
        // rightIndex is a position among the entries that match the left choice, not a position in
        // rightItems.
        wvRight.setCurrentItem(rightIndex)

        val btnCancel = view.findViewById<TextView>(R.id.tvCancel)
        btnCancel!!.setOnClickListener { dismissAllowingStateLoss() }
        val flRoot = view.findViewById<FrameLayout>(R.id.flRoot)
        flRoot!!.setOnClickListener { dismiss() }
        val btnConfirm = view.findViewById<TextView>(R.id.tvSure)
        btnConfirm!!.setOnClickListener {
            // The listener receives positions, not beans. Left is an index into the left list, and
            // right is an index into whichever filtered right list is showing, so the caller must
            // apply the same matchNum filter to map it back.
            confirmListener?.onConfirm(wvLeft.currentItem, wvRight.currentItem)
            dismissAllowingStateLoss()
        }
        wvLeft.setOnItemSelectedListener {
            val itemAtLeft = leftItems?.get(it)?.matchName ?: defaultValue
            filteredRightItems.clear()
            for (i in rightItems) {
                if (itemAtLeft == i.matchNum) {
                    filteredRightItems.add(i)
                }
            }
            wvRight.setAdapter(WheelAdapter(filteredRightItems))
            wvRight.setCurrentItem(filteredRightItems.size - 1)
        }
    }

    interface OnWheelConfirmListener {
        fun onConfirm(left: Int, right: Int)
    }
}
