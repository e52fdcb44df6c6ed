/*
 * setViewTitle and setValues store text and redraw. onDraw puts the home value at the left, the
 * away value at the right and the title in the centre on one baseline, with a red home segment and
 * a blue away segment in a bar below. Sizes are fixed in pixels: 32px text and a preferred height
 * of 96px.
 */
package com.evrobex.mitebex.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * One statistic of both teams: the title in the middle, the home and away values at the sides, and
 * a bar split by their share (a half each when both are zero).
 */
class ScaleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var title: String? = null
    private var home = "0"
    private var away = "0"
    private var percentValues = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 32f }

    fun setViewTitle(title: String?) {
        this.title = title
        invalidate()
    }

    /** isPercent: the values are percentages ("55%"). */
    fun setValues(home: String, away: String, isPercent: Boolean) {
        this.home = home
        this.away = away
        percentValues = isPercent
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width takes whatever the parent offers. Height asks for 96px, and resolveSize lowers
        // that if the parent's limit is smaller.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(96, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        // A trailing "%" is removed before parsing, so "55%" reads as 55. Text that fails to parse
        // counts as 0.
        val h = home.removeSuffix("%").toFloatOrNull() ?: 0f
        val a = away.removeSuffix("%").toFloatOrNull() ?: 0f
        // Values of 3 and 1 give a home share of 0.75. Both zero gives half each instead of
        // dividing by zero.
        val share = if (h + a == 0f) 0.5f else h / (h + a)
        paint.color = Color.DKGRAY
        paint.textAlign = Paint.Align.LEFT
        // All three texts share the baseline at y 36, and the bar spans y 60 to 76 below them.
        canvas.drawText(home, 0f, 36f, paint)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText(away, width.toFloat(), 36f, paint)
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText(title ?: "", width / 2f, 36f, paint)
        paint.color = Color.parseColor("#FF4040")
        // The red part runs from the left edge to width times share, and the blue part fills the
        // rest.
        canvas.drawRect(0f, 60f, width * share, 76f, paint)
        paint.color = Color.parseColor("#4A90E2")
        canvas.drawRect(width * share, 60f, width.toFloat(), 76f, paint)
    }
}
