/*
 * Clips the drawing of its children to a rounded rectangle the size of the view, using the eight
 * radii from setRounds. Until setRounds is called, all radii are zero, so nothing is rounded.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout

/** A RelativeLayout clipped to a rounded rectangle; setRounds takes the eight corner radii. */
class RoundRelativeLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var radii = FloatArray(8)
    private val path = Path()

    fun setRounds(radiusArray: FloatArray) {
        // copyOf(8) pads a shorter array with zeros and drops any extra values, so addRoundRect
        // always receives the x,y radius pair for each of the four corners.
        radii = radiusArray.copyOf(8)
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radii, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restore()
    }
}
