package app.live.core.widget

import android.text.Editable
import android.widget.TextView
import app.live.util.SimpleTextWatcher
import com.evrobex.mitebex.R
import com.evrobex.mitebex.widgets.VerifyCodeEditText

/**
 * Watches the phone input beside a VerifyCodeEditText: its "get code" button is enabled while a
 * number is typed and no countdown runs (the button checks the number itself when tapped).
 */
class PhoneNumberWatcher(private val codeEdit: VerifyCodeEditText) : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable?) {
        if (codeEdit.countdown <= 0) {
            codeEdit.findViewById<TextView>(R.id.tvGetVerifyCode)?.isEnabled = !s.isNullOrEmpty()
        }
    }
}
