/*
 * setData stores the scores and redraws. onDraw puts one axis per score, the first pointing up and
 * the rest spaced evenly clockwise. It strokes a grey outline polygon at full radius, then fills a
 * translucent green polygon whose vertices lie at each score's fraction of that radius.
 */
package com.evrobex.mitebex.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.sin

/** A radar chart of scores from 0 to 100, one axis per score in the order given. */
class RadarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var scores = IntArray(0)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setData(scores: IntArray) {
        // The array itself is kept, so the next draw reflects any later changes the caller makes
        // to it.
        this.scores = scores
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // An empty array draws nothing, which also keeps scores.size from dividing by zero.
        if (scores.isEmpty()) return
        val cx = width / 2f
        val cy = height / 2f
        // The radius is 90% of the half shorter side, which leaves a margin around the outline.
        val r = minOf(cx, cy) * 0.9f
        fun point(i: Int, f: Float): Pair<Float, Float> {
            // Screen y grows downward, so increasing angles run clockwise. For five scores the
            // axes are 72 degrees apart.
            val angle = -Math.PI / 2 + 2 * Math.PI * i / scores.size
            return (cx + r * f * cos(angle)).toFloat() to (cy + r * f * sin(angle)).toFloat()
        }
        val outline = Path()
        val area = Path()
        scores.forEachIndexed { i, s ->
            val (ox, oy) = point(i, 1f)
            // Scores are clamped, so 120 is drawn at the outline and -10 at the centre.
            val (px, py) = point(i, s.coerceIn(0, 100) / 100f)
            if (i == 0) { outline.moveTo(ox, oy); area.moveTo(px, py) } else { outline.lineTo(ox, oy); area.lineTo(px, py) }
        }
        outline.close()
        area.close()
        paint.style = Paint.Style.STROKE
        paint.color = Color.LTGRAY
        canvas.drawPath(outline, paint)
        paint.style = Paint.Style.FILL
        paint.color = Color.parseColor("#804CAF50")
        canvas.drawPath(area, paint)
    }
}
