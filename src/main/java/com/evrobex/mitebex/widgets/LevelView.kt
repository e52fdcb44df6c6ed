/*
 * A level badge that inflates a layout chosen by the open layout property. setLevel shows the
 * level text and picks a background image by tens band. initViews runs from both constructors, so
 * subclasses change the layout by overriding that property.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrobex.mitebex.R

open class LevelView : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context)
    }

    /** The badge layout; SmallLevelView gives its smaller one. */
    open val layout: Int
        get() = 2131493250

    var tvLevelNum: TextView? = null
    var bg: ImageView? = null
    /**
     * Runs during construction, so an override of layout must not depend on subclass fields that
     * are not yet set.
     */
    fun initViews(context: Context) {
        inflate(context, layout, this)
        tvLevelNum = findViewById(R.id.tvLevelNum)
        bg = findViewById(R.id.bg)
    }
    fun setLevel(level: Int?) {
        // Null or values below 1 are shown as level 1.
        val lvl = if (level == null || level < 1) 1 else level
        tvLevelNum?.text = if (lvl > 99) "Lv99+" else "Lv$lvl"
        // Bands of ten choose the background. For example, level 45 falls in 40..49, and level 150
        // shows "Lv99+" with the else background shared by every level from 90 up.
        when (lvl) {
            in 0..9 -> {
                bg?.setImageResource(2131231146)
            }
            in 10..19 -> {
                bg?.setImageResource(2131231147)
            }
            in 20..29 -> {
                bg?.setImageResource(2131231148)
            }
            in 30..39 -> {
                bg?.setImageResource(2131231149)
            }
            in 40..49 -> {
                bg?.setImageResource(2131231150)
            }
            in 50..59 -> {
                bg?.setImageResource(2131231151)
            }
            in 60..69 -> {
                bg?.setImageResource(2131231152)
            }
            in 70..79 -> {
                bg?.setImageResource(2131231153)
            }
            in 80..89 -> {
                bg?.setImageResource(2131231154)
            }
            else -> {
                bg?.setImageResource(2131231155)
            }
        }
    }
}
