/*
 * Handles the response to a code request in the find-password flow. On error it shows a warning on
 * the verification code field. On success it opens SetPwdActivity for a result, passing the login
 * request code, the returned data string as guid_key, and the phone.
 */
package app.anchor.detail

import android.content.Intent
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.FindPwdActivity
import com.evrobex.mitebex.activity.SetPwdActivity
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.widgets.VerifyCodeEditText

class FindPwdSendCodeCallback(private val activity: FindPwdActivity, private val phone: String?,
                              clazz: Class<StringDataResult>) : ResultCallback<StringDataResult>(clazz) {

    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        // If the view is not found, the warning is skipped.
        activity.findViewById<VerifyCodeEditText>(R.id.vceVerifyCode)?.showWarning()
    }

    override fun onSuccess(response: StringDataResult) {
        // The value is -1 when the launching intent carries no login request code, and it is
        // passed on unchanged.
        val requestKey = activity.intent.getIntExtra("login_request_code", -1)
        val intent = Intent(activity, SetPwdActivity::class.java)
        intent.putExtra("login_request_code", requestKey)
        intent.putExtra("guid_key", response.data)
        intent.putExtra("phone_key", phone)
        activity.startActivityForResult(intent, activity.resultRequestCode)
    }
}
