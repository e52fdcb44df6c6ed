package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import android.widget.TextSwitcher
import android.widget.TextView

/** A line of text that slides to the next text given by setText; setCurrentText shows one at once. */
class AutoTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextSwitcher(context, attrs) {

    init {
        setFactory { TextView(context).apply { isSingleLine = true } }
        inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left)
        outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right)
    }
}
