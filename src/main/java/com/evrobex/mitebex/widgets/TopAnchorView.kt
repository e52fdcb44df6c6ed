/*
 * Avatar container that clips its children to an oval with a flat cut at the bottom. When the
 * circular attribute is set, it also draws a stroked ring around them. Each constructor sets up
 * the stroke paint from resources, and the XML constructors also inflate the avatar layout and
 * read circular. In dispatchDraw the ring is drawn first, then the canvas is clipped to a smaller
 * arc, and only then are the children drawn, so the image from setImageURI stays inside the ring.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R

class TopAnchorView : RelativeLayout {
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // The property initializers for strokeWidth and strokePaint run after super and before
        // this body, so both are ready here.
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = context.resources.getColor(R.color.text_black2)
        applyAttributes(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = context.resources.getColor(R.color.text_black2)
        applyAttributes(context, attrs)
    }

    /**
     * This constructor inflates nothing and leaves circular false, so setImageURI finds no avatar
     * and only the clip applies.
     */
    constructor(context: Context) : super(context) {
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = context.resources.getColor(R.color.text_black2)
    }

    private var circular = false
    val strokeWidth = context.resources.getDimension(R.dimen.popup_border_width)
    val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun applyAttributes(
        context: Context,
        attrs: AttributeSet
    ) {
        inflate(context, R.layout.ui_top_anchor, this)
        val a = context.obtainStyledAttributes(attrs, R.styleable.TopAnchorView)
        circular = a.getBoolean(R.styleable.TopAnchorView_circular, false)
        a.recycle()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The clip is inset by a whole stroke while the ring sits half a stroke in, so the clip
        // edge meets the ring's inner edge.
        val dmax = if (circular) strokeWidth else 0f
        var startX: Float
        var startY: Float
        var width: Float
        var height: Float
        var path: Path
        if (circular) {
            // the border stroke is centred on the arc, so inset by half its width
            val halfStroke: Float = (dmax / 2)
            startX = paddingLeft + halfStroke
            startY = paddingTop + halfStroke
            // Here width and height hold the right and bottom edges, not sizes. For example, a 100
            // px view with no padding and a 2 px stroke gives a ring rect from 1 to 99 and a clip
            // rect from 2 to 98.
            width = this.width - paddingRight - halfStroke
            height = this.height - paddingBottom - halfStroke
            val rectF = RectF(startX, startY, width, height)
            path = Path()
            // The arc starts at 112.3° and sweeps 315.4°, ending at 427.7°, which is 67.7°. That
            // leaves a 44.6° gap centred on 90°, the bottom in Android's clockwise angles, and
            // close joins the two ends across that gap.
            path.arcTo(rectF, 112.3f, 315.4f)
            path.close()
            canvas?.drawPath(path, strokePaint)
        }
        startX = paddingLeft + dmax
        startY = paddingTop + dmax
        width = this.width - paddingRight - dmax
        height = this.height - paddingBottom - dmax
        val clip = RectF(startX, startY, width, height)
        path = Path()
        path.arcTo(clip, 112.3f, 315.4f)
        // The open arc is filled as a closed shape when used as a clip, giving the same flat cut
        // at the bottom.
        canvas?.clipPath(path, Region.Op.INTERSECT)
        super.dispatchDraw(canvas)
    }

    fun setImageURI(resource: String?) {
        findViewById<SimpleDraweeView>(R.id.ivAvatar)?.setImageURI(resource)
    }
}
