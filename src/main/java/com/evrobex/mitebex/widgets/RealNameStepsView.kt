/*
 * Shows three equal-width step labels in a row. Every label up to and including the given step is
 * coloured as reached, and the rest are gray.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** The steps of the certification (submit, review, done); setStep marks the steps reached. */
class RealNameStepsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val steps = listOf("提交资料", "等待审核", "认证完成").map { name ->
        TextView(context).apply { text = name; gravity = Gravity.CENTER }
    }

    init {
        steps.forEach { addView(it, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)) }
        // The view starts with only the first step marked as reached.
        setStep(0)
    }

    fun setStep(step: Int) {
        // Example: setStep(1) colours the first two labels. A negative step colours none, and a
        // step of 2 or more colours all three.
        steps.forEachIndexed { i, tv -> tv.setTextColor(if (i <= step) Color.parseColor("#FF4040") else Color.GRAY) }
    }
}
