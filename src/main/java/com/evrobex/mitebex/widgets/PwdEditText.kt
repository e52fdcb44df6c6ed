/*
 * Builds a password field from an inflated layout with an input, a warning line and a show/hide
 * icon. The input's hint, IME options and max lines come from styled attributes read by index.
 * Callers read text, attach watchers, and show or clear the warning. Any edit clears the warning.
 * The icon toggles between visible and hidden password input types and mirrors that state in its
 * selected flag.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.evrobex.mitebex.R

import app.live.util.SimpleTextWatcher

class PwdEditText : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context, attrs)
    }

    private var passwordVisible: Boolean = false

    private fun initView(context: Context, attrs: AttributeSet) {
        inflate(context, R.layout.widget_pwd_edittext, this)

        // Attributes are read by position in the PwdEditText styleable. maxLines defaults to 11
        // and imeOptions to 0, and the array is recycled right after reading.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.PwdEditText)
        val warningText = typeArray.getString(3)
        val hint = typeArray.getString(0)
        val imeOptions = typeArray.getInteger(2, 0)
        val maxLines = typeArray.getInteger(1, 11)
        typeArray.recycle()

        val etInput = findViewById<AppCompatEditText>(R.id.etInput)
        etInput?.apply {
            this.hint = hint
        }
        etInput?.apply {
            this.imeOptions = imeOptions
        }
        etInput?.apply {
            this.maxLines = maxLines
        }

        val tvWarning = findViewById<TextView>(R.id.tvWarning)
        tvWarning?.apply {
            text = warningText
        }

        // Any edit hides the warning, so a warning shown by showWarning lasts only until the next
        // text change.
        etInput?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                clearWarning()
            }
        })

        findViewById<ImageView>(R.id.ivPwdShowHide)?.setOnClickListener {
            // Keep the cursor at the end after switching the input type
            val pos = etInput?.length()
            // passwordVisible starts false, so the first tap reveals the text.
            passwordVisible = !passwordVisible

            if (passwordVisible) {
                findViewById<AppCompatEditText>(R.id.etInput)?.inputType =
                    (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT)
            } else {
                findViewById<AppCompatEditText>(R.id.etInput)?.inputType =
                    (InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)
            }
            // pos is null only when the input view is missing, and then there is nothing to
            // restore.
            if (pos != null) {
                etInput?.setSelection(pos)
            }
            findViewById<ImageView>(R.id.ivPwdShowHide)?.apply {
                this.isSelected = passwordVisible
            }
        }
    }

    /**
     * If the input view is missing, Kotlin's nullable toString yields the string "null".
     */
    val text: String get() {
        return findViewById<AppCompatEditText>(R.id.etInput)?.text.toString()
    }

    /**
     * Passing null keeps the current warning text, taken from the attributes or an earlier call.
     * The input's selected flag is set to mark the warning state.
     */
    fun showWarning(warning: String? = null) {
        if (warning != null) {
            findViewById<TextView>(R.id.tvWarning)?.apply {
                text = warning
            }
        }
        findViewById<TextView>(R.id.tvWarning)?.apply {
            this.visibility = View.VISIBLE
        }

        findViewById<AppCompatEditText>(R.id.etInput)?.apply {
            this.isSelected = true
        }
    }

    fun addTextWatcher(watcher: TextWatcher) {
        findViewById<AppCompatEditText>(R.id.etInput)?.addTextChangedListener(watcher)
    }

    /**
     * Undoes showWarning. GONE also removes the space the warning line takes in the layout.
     */
    fun clearWarning() {
        findViewById<TextView>(R.id.tvWarning)?.apply {
            this.visibility = View.GONE
        }
        findViewById<AppCompatEditText>(R.id.etInput)?.apply {
            this.isSelected = false
        }
    }
}
