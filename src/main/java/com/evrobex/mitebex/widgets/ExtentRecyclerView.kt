/*
 * Wraps a RecyclerView from layout_extent_recycler_view inside a ConstraintLayout and attaches an
 * ExtentScrollListener built with this container. Callers set adapters and layout managers through
 * getRecyclerView. It looks the list up on each call and returns null if the layout lacks it.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.ExtentScrollListener
import com.evrobex.mitebex.R

class ExtentRecyclerView : ConstraintLayout {

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    init {
        initView(context)
    }

    fun initView(context: Context) {
        inflate(context, R.layout.layout_extent_recycler_view, this)
        findViewById<RecyclerView>(R.id.rvExtentRecyclerView)
            ?.addOnScrollListener(ExtentScrollListener(this))
    }

    fun getRecyclerView(): RecyclerView? {
        return findViewById<RecyclerView>(R.id.rvExtentRecyclerView)
    }
}
