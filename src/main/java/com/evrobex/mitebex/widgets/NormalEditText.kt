/*
 * Text input with a warning line underneath, set up from XML attributes for hint, IME options,
 * input type, line limit and warning text. Every edit hides the warning and unselects the field,
 * and showWarning does the reverse, so a warning stays visible only until the next edit. Extra
 * watchers and filters go straight to the inner field, and text reads its content back as a
 * string.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import app.live.util.SimpleTextWatcher
import com.evrobex.mitebex.R

class NormalEditText : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    private fun initView(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.layout_normal_edittext, this)

        // All attributes are read before recycle, and the TypedArray is not touched after that.
        context.obtainStyledAttributes(attrs, R.styleable.NormalEditText).let {
            val warning = it.getString(R.styleable.NormalEditText_text)
            val hint = it.getString(R.styleable.NormalEditText_hint)
            val imeOpt = it.getInteger(R.styleable.NormalEditText_imeOption, 0)
            // The inner field must already be inflated here. Without editTextType the field's
            // current input type is used, so the setInputType call below leaves it as it was.
            val inputType = it.getInteger(
                R.styleable.NormalEditText_editTextType,
                findViewById<AppCompatEditText>(R.id.etInput)?.inputType ?: 0
            )
            // maxLines defaults to 11 when unset. imeOption defaults to 0; editTextType keeps the
            // layout's input type.
            val maxLines = it.getInteger(R.styleable.NormalEditText_maxLines, 11)

            it.recycle()

            findViewById<AppCompatEditText>(R.id.etInput)?.setHint(hint)
            findViewById<AppCompatEditText>(R.id.etInput)?.setImeOptions(imeOpt)
            findViewById<AppCompatEditText>(R.id.etInput)?.setInputType(inputType)

            findViewById<AppCompatEditText>(R.id.etInput)?.maxLines = maxLines

            // Only the warning text is set here; the layout decides whether it starts out visible.
            findViewById<TextView>(R.id.tvWarning)?.setText(warning)

            findViewById<AppCompatEditText>(R.id.etInput)?.addTextChangedListener(object :
                SimpleTextWatcher() {
                override fun afterTextChanged(editable: Editable?) {
                    clearWarning()
                }
            })
        }
    }

    fun clearWarning() {
        findViewById<TextView>(R.id.tvWarning)?.visibility = View.GONE
        findViewById<AppCompatEditText>(R.id.etInput)?.isSelected = false
    }

    /**
     * The watcher is added beside the internal warning-clearing watcher, and both run on each
     * change.
     */
    fun addTextWatcher(watcher: TextWatcher) {
        findViewById<AppCompatEditText>(R.id.etInput)?.addTextChangedListener(watcher)
    }

    /**
     * With no argument, the warning text set earlier is shown again. The field's selected state is
     * turned on with the warning and turned off when it is cleared.
     */
    fun showWarning(warning: String? = null) {
        warning?.let { findViewById<TextView>(R.id.tvWarning)?.text = it }
        findViewById<TextView>(R.id.tvWarning)?.visibility = View.VISIBLE
        findViewById<AppCompatEditText>(R.id.etInput)?.isSelected = true
    }

    val text get() = findViewById<AppCompatEditText>(R.id.etInput)?.text.toString()

    fun setFilters(filters: Array<InputFilter>) {
        // Replaces the field's whole filter array, so any earlier filters are dropped.
        findViewById<AppCompatEditText>(R.id.etInput)?.filters = filters
    }
}
