/*
 * Adds a size change to MagicIndicator's colour-fading title: the title scales from minScale up to
 * full size as it is entered, and back down as it is left.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/** A tab title that fades between its colours and grows to full size as it becomes selected. */
class ScaleTransitionPagerTitleView @JvmOverloads constructor(
    context: Context?, private val minScale: Float = 0.75f
) : ColorTransitionPagerTitleView(context) {

    fun setPaddingLeftAndRight(padding: Int?) {
        // A null padding leaves the current padding unchanged; top and bottom padding are always
        // kept.
        padding?.let { setPadding(it, paddingTop, it, paddingBottom) }
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        super.onEnter(index, totalCount, enterPercent, leftToRight)
        // Example: minScale 0.75 and enterPercent 0.4 give 0.75 + 0.25 * 0.4 = 0.85.
        scale(minScale + (1.0f - minScale) * enterPercent)
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        super.onLeave(index, totalCount, leavePercent, leftToRight)
        // Example: minScale 0.75 and leavePercent 0.4 give 1 - 0.25 * 0.4 = 0.9.
        scale(1.0f + (minScale - 1.0f) * leavePercent)
    }

    private fun scale(value: Float) {
        scaleX = value
        scaleY = value
    }
}
