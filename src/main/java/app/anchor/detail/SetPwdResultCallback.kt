/*
 * Finishes the set-password step from the login result. The phone is copied from the activity into
 * the returned data. Status 1 logs in through UserSession with the original login request code,
 * status 0 and 2 show toasts, and other values do nothing.
 */
package app.anchor.detail

import android.app.Activity
import app.live.util.UserSession
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.SetPwdActivity
import com.evrobex.mitebex.model.LoginResult

class SetPwdResultCallback(private val activity: SetPwdActivity, clazz: Class<LoginResult>) : ResultCallback<LoginResult>(clazz) {

    override fun onSuccess(response: LoginResult) {
        response.data?.let {
            it.phone = activity.phone
            when (it.status) {
                1 -> {
                    UserSession.instance.onLogin(activity, it, activity.intent.getIntExtra("login_request_code",-1))
                }
                0 -> ToastUtils.showToast(R.string.login_disabled)
                2 -> ToastUtils.showToast(R.string.register_fail)
            }
        }
        // RESULT_OK and finish run in every case, even when data is null or the status shows a
        // failure.
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
