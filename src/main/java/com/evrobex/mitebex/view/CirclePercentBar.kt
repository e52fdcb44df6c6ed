/*
 * Draws a light grey full ring, then a red arc over it covering the stored percentage, with the
 * whole-number percentage centred inside. setValue clamps the value and redraws;
 * setCenterTextColor only changes the text paint.
 */
package com.evrobex.mitebex.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A ring filled to a percentage (0 to 100) with the percentage written in its middle. */
class CirclePercentBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var percent = 0f
    private val ringPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER; color = Color.BLACK }

    fun setValue(value: Float) {
        // Out-of-range input is clamped, so 150 draws as 100 and -5 as 0, and the arc never sweeps
        // more than a full circle.
        percent = value.coerceIn(0f, 100f)
        invalidate()
    }

    fun setValue(value: Int) = setValue(value.toFloat())

    fun setCenterTextColor(color: Int) {
        textPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke is a tenth of the shorter side. The rect is inset by a whole stroke, so the
        // centred stroke stays inside the view. For example, a 200x200 view gets a stroke of 20
        // and a rect from 20 to 180.
        val stroke = minOf(width, height) / 10f
        ringPaint.strokeWidth = stroke
        val rect = RectF(stroke, stroke, width - stroke, height - stroke)
        ringPaint.color = Color.LTGRAY
        canvas.drawArc(rect, 0f, 360f, false, ringPaint)
        ringPaint.color = Color.parseColor("#FF4040")
        // -90 starts the arc at the top. The sweep grows clockwise, so 25% covers 90 degrees.
        canvas.drawArc(rect, -90f, 360f * percent / 100f, false, ringPaint)
        textPaint.textSize = minOf(width, height) / 4f
        // The baseline is shifted by half of ascent plus descent, which centres the text
        // vertically. toInt truncates, so 99.9 shows "99%".
        canvas.drawText("${percent.toInt()}%", width / 2f, height / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint)
    }
}
