/*
 * List row with an icon and a title taken from XML attributes, plus an optional count badge. Both
 * constructors inflate the row layout and apply the attributes, and setBadge and setText update
 * the row later.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrobex.mitebex.R

class MyItemView : LinearLayout {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyAttributes(context, attrs)
    }

    private fun applyAttributes(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.layout_mine_item, this)

        // Values are copied out before recycle, after which the TypedArray must not be used. A
        // missing icon attribute gives resource id 0.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyItemView)
        val iconRes = typedArray.getResourceId(R.styleable.MyItemView_iv_icon, 0)
        val title = typedArray.getString(R.styleable.MyItemView_tv_title)
        typedArray.recycle()

        findViewById<ImageView>(R.id.iv_icon)!!.setImageResource(iconRes)
        findViewById<TextView>(R.id.tv_title)!!.setText(title)
    }

    /**
     * A count of zero or below hides the badge. Counts from 1 to 99 show the number, and 100 or
     * more shows "99+", so 150 shows "99+".
     */
    fun setBadge(num: Int) {
        val tvBadge = findViewById<TextView>(R.id.tv_badge)

        when {
            num <= 0 -> {
                tvBadge?.visibility = View.GONE
            }
            else -> {
                tvBadge?.visibility = View.VISIBLE
                if (num < 100) tvBadge?.setText(num.toString())
                else tvBadge?.setText("99+")
            }
        }
    }

    fun setText(text: String?) {
        findViewById<TextView>(R.id.tv_title)!!.setText(text)
    }
}
