package app.ui

import android.widget.TextView
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.GenerateCaptchaResult
import com.evrobex.mitebex.widgets.VerifyCodeEditText

/**
 * The answer to "get code": with a captcha image the user types the captcha first (CaptchaDialog),
 * without one the SMS code is sent at once. A failed request lets the user tap "get code" again.
 */
class CaptchaCallback(
    private val codeEdit: VerifyCodeEditText,
    private val phone: String,
    resultClass: Class<GenerateCaptchaResult>
) : ResultCallback<GenerateCaptchaResult>(resultClass) {

    override fun handleData(result: GenerateCaptchaResult) {
        val imageUrl = result.data?.imageUrl
        if (imageUrl.isNullOrEmpty()) {
            codeEdit.sendCode(phone, null)
            return
        }
        val dialog = CaptchaDialog(codeEdit.context, imageUrl)
        dialog.listener = object : CaptchaDialog.CaptchaInputListener {
            override fun onCodeEntered(code: String) = codeEdit.sendCode(phone, code)
        }
        dialog.setOnCancelListener { enableGetCode() }
        dialog.show()
    }

    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        enableGetCode()
    }

    private fun enableGetCode() {
        codeEdit.findViewById<TextView>(R.id.tvGetVerifyCode)?.isEnabled = true
    }
}
