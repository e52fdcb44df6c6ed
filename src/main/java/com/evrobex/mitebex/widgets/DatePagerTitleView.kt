/*
 * A tab title for a MagicIndicator navigator that shows a week label and a date label from an
 * inflated layout. The navigator calls onSelected and onDeselected as tabs change. These toggle
 * both labels' selected state, which state-based drawables or colors in the layout can follow, and
 * switch the labels between bold and normal type. onEnter and onLeave ignore scroll progress, so
 * the style changes only when a selection settles.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.evrobex.mitebex.R
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class DatePagerTitleView : LinearLayout, IPagerTitleView {

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    /**
     * Runs for all three constructors, so the labels exist however the view is built.
     */
    init {
        inflate(context, R.layout.date_pager_header_title_view, this)
    }

    override fun onLeave(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {

    }

    override fun onSelected(index: Int, totalCount: Int) {
        findViewById<TextView>(R.id.tvWeek)?.isSelected = true
        findViewById<TextView>(R.id.tvDate)?.isSelected = true
        findViewById<TextView>(R.id.tvWeek)?.setTypeface(
            Typeface.defaultFromStyle(Typeface.BOLD)
        )
        findViewById<TextView>(R.id.tvDate)?.setTypeface(
            Typeface.defaultFromStyle(Typeface.BOLD)
        )
    }

    override fun onEnter(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {

    }

    override fun onDeselected(index: Int, totalCount: Int) {
        findViewById<TextView>(R.id.tvWeek)?.isSelected = false
        findViewById<TextView>(R.id.tvDate)?.isSelected = false
        findViewById<TextView>(R.id.tvWeek)?.setTypeface(
            Typeface.defaultFromStyle(Typeface.NORMAL)
        )
        findViewById<TextView>(R.id.tvDate)?.setTypeface(
            Typeface.defaultFromStyle(Typeface.NORMAL)
        )
    }
}
