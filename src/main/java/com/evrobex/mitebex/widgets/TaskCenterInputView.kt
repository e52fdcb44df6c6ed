/*
 * Labelled text field for task-center forms. The label and hint are read once from XML attributes,
 * and the typed value is read or replaced through content. The layout is inflated in
 * applyAttributes, which both constructors call, before any child is looked up.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.evrobex.mitebex.R

class TaskCenterInputView : LinearLayout {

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

    /**
     * Backed directly by the inner EditText. Reads return null only if that child is missing, and
     * setting null leaves the field empty.
     */
    var content: String?
        get() = findViewById<EditText>(R.id.etInput)?.text?.toString()
        set(content) {
            findViewById<EditText>(R.id.etInput)?.setText(content)
        }

    fun setContentEnable(enable: Boolean) {
        findViewById<EditText>(R.id.etInput)?.setEnabled(enable)
    }

    fun applyAttributes(
        context: Context,
        attrs: AttributeSet
    ) {
        inflate(context, R.layout.ui_view_task_center_input, this)
        // A missing label or hint attribute comes back as null, so the label shows nothing or the
        // field has no hint.
        val a = context.obtainStyledAttributes(attrs, R.styleable.TaskCenterInputView)
        val label = a.getString(R.styleable.TaskCenterInputView_label)
        val hint = a.getString(R.styleable.TaskCenterInputView_hint)
        a.recycle()
        findViewById<TextView>(R.id.tvLabel)?.text = label
        findViewById<EditText>(R.id.etInput)?.hint = hint
    }
}
