/*
 * Draws a rounded bar split between leftColor and rightColor in proportion to leftNum and
 * rightNum. The setters only store the counts, and onDraw reads them to choose a solid, even or
 * proportional bar. One Paint, created in each constructor, is recoloured on every draw.
 */
package com.evrobex.mitebex.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class RoundRectangleView : View {
    private var leftNum = 1
    private var rightNum = 1

    private var leftColor = Color.parseColor("#FF4040")
    private var rightColor = Color.parseColor("#4A90E2")

    constructor(mCxt: Context) : super(mCxt) {
        initPaint()
    }

    constructor(mCxt: Context, attrs: AttributeSet) : super(mCxt, attrs) {
        initPaint()
    }

    constructor(mCxt: Context, attrs: AttributeSet, defStyle: Int) : super(
        mCxt,
        attrs,
        defStyle
    ) {
        initPaint()
    }


    // 双色进度条
    private fun drawProgress(canvas: Canvas, progress: Float) {
        paint.color = leftColor
        // key is the width of the right-coloured part. For example, width 200 and progress 0.75
        // give 150, so the right colour spans x 50 to 200.
        val key: Float = width * progress

        // The whole bar is painted in the left colour first, as a left semicircle cap plus a
        // middle rectangle. The one-pixel overlaps hide seams.
        var rectF = RectF(0f,0f,height.toFloat(), height.toFloat())
        canvas.drawArc(rectF, 90.0f, 180.0f, true,paint)

        rectF = RectF(height / 2f - 1, 0f, width - height / 2f, height.toFloat())
        canvas.drawRect(rectF,paint)


        paint.color = rightColor

        rectF = RectF( width - height.toFloat(),0f, width.toFloat(), height.toFloat())
        canvas.drawArc(rectF, -90.0f, 180.0f, false,paint)

        rectF = RectF( width - key, 0f,  width - height / 2f + 1, height.toFloat())
        canvas.drawRect(rectF,paint)
    }

    fun getLeftNum(): Int {
        return this.leftNum
    }

    fun getRightNum(): Int {
        return this.rightNum
    }

    fun setLeftNum(num: Int) { leftNum = num }

    fun setRightNum(num: Int) { rightNum = num }

    private lateinit var paint: Paint

    private fun initPaint() {
        paint = Paint()
        paint.color = leftColor
        paint.isAntiAlias = true
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas ?: return
        when {
            leftNum == 0 && rightNum == 0 -> {
                drawProgress(canvas,0.5f)
            }
            leftNum == 0 || rightNum == 0 -> {
                paint.color = if (leftNum == 0) rightColor else leftColor
                val rect = RectF(0f,0f,width.toFloat(), height.toFloat())
                canvas.drawRoundRect(rect,height/2f,height/2f,paint)
            }
            else -> {
                // progress is the right count's share: left 1 and right 3 give 0.75.
                val progress = rightNum.toFloat() / (leftNum + rightNum)
                drawProgress(canvas, progress)
            }
        }
    }
}
