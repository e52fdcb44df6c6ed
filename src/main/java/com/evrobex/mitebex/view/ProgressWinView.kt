/*
 * Draws three adjoining full-height rectangles, red for wins, green for draws and blue for losses,
 * each as wide as its share of the total. The counts are plain properties, so callers must
 * invalidate after setting them.
 */
package com.evrobex.mitebex.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A bar split into wins, draws and losses by their counts (set the counts, then invalidate). */
class ProgressWinView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var winNum = 0
    var drawNum = 0
    var loseNum = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        val total = winNum + drawNum + loseNum
        // Nothing is drawn when the total is zero or less, which also avoids dividing by zero.
        if (total <= 0) return
        var left = 0f
        for ((count, color) in listOf(winNum to "#FF4040", drawNum to "#4CAF50", loseNum to "#4A90E2")) {
            // With width 300 and counts 3, 1 and 2, the segments are 150, 50 and 100 wide.
            val right = left + width * count.toFloat() / total
            paint.color = Color.parseColor(color)
            canvas.drawRect(left, 0f, right, height.toFloat(), paint)
            left = right
        }
    }
}
