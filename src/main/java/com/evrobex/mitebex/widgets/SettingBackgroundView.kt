/*
 * Builds a title bar in code: a back arrow at the start that finishes the hosting Activity, and a
 * centred title taken from android:text or set later through setTitle.
 */
package com.evrobex.mitebex.widgets

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * Title bar of the settings-like screens: a back arrow that closes the screen and the title
 * (android:text in the layout, or setTitle).
 */
class SettingBackgroundView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val tvTitle = TextView(context).apply { textSize = 17f }

    init {
        // If the layout gives no android:text, the title starts empty.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        tvTitle.text = a.getText(0)
        a.recycle()
        addView(TextView(context).apply {
            text = "‹"
            textSize = 24f
            // The padding is in raw pixels and widens the tappable area on each side of the arrow.
            setPadding(32, 0, 32, 0)
            // The safe cast means a tap does nothing when the view's context is not an Activity.
            setOnClickListener { (context as? Activity)?.finish() }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(tvTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setTitle(title: String?) {
        tvTitle.text = title
    }
}
