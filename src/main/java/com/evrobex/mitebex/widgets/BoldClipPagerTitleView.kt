/*
 * Draws a MagicIndicator clip title and, after setShowDivider(true), a solid bar dividerWidth
 * pixels wide along its right edge, inset by dividerPadding at the top and bottom.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

/** A clipped tab title with an optional divider line at its right edge. */
class BoldClipPagerTitleView(context: Context?) : ClipPagerTitleView(context) {

    var dividerColor: Int = Color.WHITE
    var dividerWidth: Int = 1
    var dividerPadding: Int = 0
    private var showDivider = false
    private val dividerPaint = Paint()

    fun setShowDivider(show: Boolean) {
        showDivider = show
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showDivider) {
            dividerPaint.color = dividerColor
            // Example: width 200, height 40, dividerWidth 1 and dividerPadding 8 fill x 199 to 200
            // and y 8 to 32.
            canvas.drawRect((width - dividerWidth).toFloat(), dividerPadding.toFloat(), width.toFloat(), (height - dividerPadding).toFloat(), dividerPaint)
        }
    }
}
