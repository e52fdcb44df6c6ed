/*
 * Fills a regular hexagon in the current paint colour (grey until setViewColor changes it and
 * redraws). The hexagon is centred in the view, has a vertex at the top, and its radius is half
 * the shorter side.
 */
package com.evrobex.mitebex.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/** The hexagon badge of one player ability, drawn in the colour that setViewColor gives. */
class PolygonSettingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }

    fun setViewColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val r = minOf(cx, cy)
        val path = Path()
        for (i in 0 until 6) {
            // Vertices sit 60 degrees apart, starting at -90 degrees (the top). In a 100x100 view
            // the first vertex is (50,0) and the second is about (93.3,25).
            val angle = Math.PI / 3 * i - Math.PI / 2
            val x = (cx + r * Math.cos(angle)).toFloat()
            val y = (cy + r * Math.sin(angle)).toFloat()
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        // close joins the sixth vertex back to the first before the fill.
        path.close()
        canvas.drawPath(path, paint)
    }
}
