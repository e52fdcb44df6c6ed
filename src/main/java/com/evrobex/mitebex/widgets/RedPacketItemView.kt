/*
 * Lays out a title and a right-aligned value side by side, each taking half the width. Their
 * starting texts come from the layout's android:text and android:hint, and the setters replace
 * them later.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** One row of the red-packet form: a title (android:text) and its chosen value (android:hint). */
class RedPacketItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tvTitle = TextView(context)
    private val tvContent = TextView(context).apply { gravity = Gravity.END }

    init {
        gravity = Gravity.CENTER_VERTICAL
        // The getText indexes follow this array's order: 0 is text and 1 is hint. An attribute
        // missing from the layout gives null, which leaves that view empty.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text, android.R.attr.hint))
        tvTitle.text = a.getText(0)
        tvContent.text = a.getText(1)
        // recycle hands the TypedArray back to the framework, so it must not be read after this
        // call.
        a.recycle()
        addView(tvTitle, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(tvContent, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }

    fun setTitle(title: CharSequence?) {
        tvTitle.text = title
    }

    fun setContent(content: CharSequence?) {
        tvContent.text = content
    }

    fun setContentColor(color: Int) {
        tvContent.setTextColor(color)
    }
}
