/*
 * An ImageSpan that draws its drawable vertically centred in the line rather than on the baseline.
 * getSize returns the drawable's right bound as the span width and rewrites the font metrics
 * around the drawable height. draw shifts the canvas so the drawable sits midway between the line
 * top and bottom. Both methods swallow any exception, and getSize then falls back to a width of
 * 20.
 */
package app.live.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

/**
 * 垂直居中图标
 */
class CenteredImageSpan(
    context: Context,
    resourceId: Int,
    verticalAlignment: Int
) : ImageSpan(context, resourceId, verticalAlignment) {

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        try {
            val d = drawable
            canvas.save()
            // The offset is half the spare height; for example, top 0, bottom 60 and a drawable
            // bottom of 40 translate by 10.
            canvas.translate(
                x, top.plus(
                    ((bottom - top - d.bounds.bottom) / 2).toFloat()
                )
            )
            d.draw(canvas)
            canvas.restore()
        } catch (e: Exception) {
        }
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        try {
            val bounds = drawable.bounds
            if (fm != null) {
                val pfm = paint.fontMetricsInt
                val fontHeight = pfm.bottom - pfm.top
                // Example: font metrics spanning 40 give halfSize 10; with a drawable height of
                // 48, ascent becomes -34 and descent 14, which together span the full 48.
                val halfSize = fontHeight / 4
                val drawableHeight = bounds.bottom - bounds.top
                val centeredTextPosition = drawableHeight / 2 - halfSize
                val alignFontBottom = -(drawableHeight / 2 + halfSize)
                fm.ascent = alignFontBottom
                fm.top = alignFontBottom
                fm.descent = centeredTextPosition
                fm.bottom = centeredTextPosition
            }
            return bounds.right
        } catch (e: Exception) {
        }
        return 20
    }

}
