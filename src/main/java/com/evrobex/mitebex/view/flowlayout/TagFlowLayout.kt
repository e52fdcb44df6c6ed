package com.evrobex.mitebex.view.flowlayout

import android.content.Context
import android.util.AttributeSet

/** A FlowLayout whose children are the tags that its adapter makes. */
class TagFlowLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FlowLayout(context, attrs, defStyleAttr) {

    var adapter: TagAdapter<*>? = null
        set(value) {
            field = value
            removeAllViews()
            value?.let { for (i in 0 until it.count) addView(it.viewAt(this, i)) }
        }
}
