/*
 * A single-line code field. A TextWatcher reports every change to the change listener, and passes
 * the full text to the complete listener whenever the length equals the code length. The length
 * comes from a LengthFilter set in XML, or is 6 if none is set, and a filter of that length caps
 * the input.
 */
package com.evrobex.mitebex.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * A code input of a fixed length (android:maxLength, 6 when not set): each change is reported,
 * and the whole code once its last character is typed.
 */
class ZEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    interface OnEditCompleteListener {
        fun onEditComplete(text: String)
    }

    interface OnTextChangeListener {
        fun onTextChanged(text: String)
    }

    private var completeListener: OnEditCompleteListener? = null
    private var changeListener: OnTextChangeListener? = null
    /**
     * Property initialisers run before the init block, after the superclass has applied the XML
     * attributes. The first LengthFilter's max is therefore read here, so maxLength 4 gives 4.
     */
    private val codeLength: Int =
        filters.filterIsInstance<InputFilter.LengthFilter>().firstOrNull()?.max ?: 6

    init {
        // A filter is added only when none exists, so an XML limit is neither doubled nor changed.
        if (filters.none { it is InputFilter.LengthFilter }) {
            filters = filters + InputFilter.LengthFilter(codeLength)
        }
        isSingleLine = true
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                // Listeners are read on each change, so ones set after construction still fire.
                // clearText also reports an empty string.
                changeListener?.onTextChanged(text)
                // This fires on every change that reaches the full length, including a setText of
                // a whole code or retyping the last character after deleting it.
                if (text.length == codeLength) completeListener?.onEditComplete(text)
            }
        })
    }

    fun setOnEditCompleteListener(listener: OnEditCompleteListener) {
        completeListener = listener
    }

    fun setOnEditTextChangeListener(listener: OnTextChangeListener) {
        changeListener = listener
    }

    /** Hides the typed characters. */
    fun setPassword(password: Boolean) {
        // Both branches replace any earlier inputType. The password variation masks the digits.
        inputType = if (password) InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD else InputType.TYPE_CLASS_NUMBER
    }

    fun clearText() {
        setText("")
    }
}
