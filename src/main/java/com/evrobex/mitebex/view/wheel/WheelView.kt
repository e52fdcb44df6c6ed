/*
 * Shows an adapter's item labels in the platform NumberPicker, using indexes 0 to count-1 as the
 * picker's values and the labels as its displayed values, so currentItem, setCurrentItem and the
 * selection listener all work in item indexes.
 */
package com.evrobex.mitebex.view.wheel

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker
import app.live.view.wheel.adapter.WheelAdapter

/** A scrolling wheel of the adapter's items; the one in the middle is the current item. */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NumberPicker(context, attrs) {

    val currentItem: Int get() = value

    init {
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
    }

    fun setAdapter(adapter: WheelAdapter) {
        // NumberPicker checks displayedValues against the value range, so the old array is cleared
        // before the range changes. An empty adapter gets one blank entry at index 0.
        displayedValues = null
        minValue = 0
        maxValue = maxOf(adapter.itemsCount - 1, 0)
        displayedValues = if (adapter.itemsCount == 0) arrayOf("") else Array(adapter.itemsCount) { adapter.getItem(it) }
    }

    fun setCyclic(cyclic: Boolean) {
        wrapSelectorWheel = cyclic
    }

    fun setCurrentItem(index: Int) {
        value = index.coerceIn(minValue, maxValue)
    }

    fun setOnItemSelectedListener(listener: (Int) -> Unit) {
        setOnValueChangedListener { _, _, newVal -> listener(newVal) }
    }
}
