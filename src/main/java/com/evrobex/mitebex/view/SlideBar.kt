/*
 * Splits the height into equal cells, one per letter, and draws each letter centred. onTouchEvent
 * maps the finger's y to a cell, reports that letter and index on every touch event, and consumes
 * the touch.
 */
package com.evrobex.mitebex.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The A to Z index beside a list. A touch tells the listener the letter under the finger and its
 * index (isShow true while the finger is down, false when it lifts).
 */
class SlideBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface OnTouchLetterChangeListener {
        fun onTouchLetterChange(isShow: Boolean, letter: String, position: Int)
    }

    private var letters: Array<String> = emptyArray()
    private var listener: OnTouchLetterChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; textAlign = Paint.Align.CENTER }

    fun setLetters(letters: Array<String>) {
        this.letters = letters
        invalidate()
    }

    fun setOnTouchLetterChangeListener(listener: OnTouchLetterChangeListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        if (letters.isEmpty()) return
        // Height 520 with 26 letters gives 20px cells and 16px text, unless the view is narrower
        // than that.
        val cell = height.toFloat() / letters.size
        paint.textSize = minOf(cell * 0.8f, width * 0.8f)
        // The baseline sits at 0.8 of each cell's height, which keeps the glyph inside its cell.
        letters.forEachIndexed { i, s -> canvas.drawText(s, width / 2f, cell * (i + 0.8f), paint) }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no letters the touch is not consumed.
        if (letters.isEmpty()) return false
        // y is scaled to a cell and clamped, so a finger dragged above or below the view reports
        // the first or last letter. y 250 of 520 with 26 letters gives 12.5, which becomes 12.
        val index = (event.y / height * letters.size).toInt().coerceIn(0, letters.size - 1)
        // DOWN and MOVE report true; UP and CANCEL report false.
        val down = event.action != MotionEvent.ACTION_UP && event.action != MotionEvent.ACTION_CANCEL
        listener?.onTouchLetterChange(down, letters[index], index)
        // Returning true keeps the MOVE and UP events that follow a DOWN coming to this view.
        return true
    }
}
