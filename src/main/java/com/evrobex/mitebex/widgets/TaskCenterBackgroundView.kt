/*
 * Header bar for task-center screens. The title and detail texts come from XML attributes, and the
 * back image closes the hosting activity. Callers can later replace the title or attach a click
 * handler to the detail text. There are only XML constructors, so the view has to be declared in a
 * layout.
 */
package com.evrobex.mitebex.widgets

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrobex.mitebex.R

class TaskCenterBackgroundView : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        applyAttributes(context, attrs)
    }

    fun applyAttributes(
        context: Context,
        attrs: AttributeSet
    ) {
        // Inflation has to come first, because the findViewById calls below return null until the
        // layout's children are attached to this view.
        inflate(context, R.layout.ui_bg_task_center, this)
        // Attributes that are missing come back as null, which leaves the matching text empty.
        val a = context.obtainStyledAttributes(attrs, R.styleable.TaskCenterBackgroundView)
        val title = a.getString(R.styleable.TaskCenterBackgroundView_title)
        val detail = a.getString(R.styleable.TaskCenterBackgroundView_detail)
        a.recycle()
        findViewById<TextView>(R.id.tvTitle)?.text = title
        findViewById<TextView>(R.id.tvDetail)?.text = detail
        // The screen closes only when the view was built directly with an Activity context; with
        // any other context the tap does nothing.
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { v ->
            val activity =
                if (context is Activity) {
                    context
                } else {
                    null
                }
            activity?.finish()
        }
    }

    fun setTitle(title: String?) {
        // A null title leaves the current text in place, which may be the one from the XML
        // attribute.
        title?.let { findViewById<TextView>(R.id.tvTitle)?.text = it }
    }

    fun setOnDetailClick(l: OnClickListener) {
        findViewById<TextView>(R.id.tvDetail)?.setOnClickListener(l)
    }
}
