/*
 * Handles the login response for LoginActivity. On error it marks the field that was used, the
 * verification code or the password. On success it first copies the entered phone into the
 * returned user info, then acts on the status: finish the login, open the profile setup screen for
 * a result, or only show a toast.
 */
package app.anchor.detail

import android.content.Intent
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LoginActivity
import com.evrobex.mitebex.activity.SetUserInfoActivity
import com.evrobex.mitebex.model.LoginResult
import com.evrobex.mitebex.widgets.PwdEditText
import com.evrobex.mitebex.widgets.VerifyCodeEditText

class LoginCallback(
    val phone: String,
    val activity: LoginActivity,
    type: Class<LoginResult>
) :
    ResultCallback<LoginResult>(type) {
    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        // Any login type other than BY_CODE is treated as a password login for the warning.
        if (activity.loginType == LoginActivity.LoginType.BY_CODE) {
            activity.findViewById<VerifyCodeEditText>(R.id.vceVerifyCode)?.showWarning()
        } else {
            activity.findViewById<PwdEditText>(R.id.setPwd)
                ?.showWarning(activity.getString(R.string.money_text102))
        }
    }

    override fun handleData(result: LoginResult) {
        result.data?.let { userInfo ->
            userInfo.phone = phone
            // A status other than 1, 0 or 2 does nothing.
            when (userInfo.status) {
                //1已注册信息完善，0未初始化信息（跳转设置信息页面）
                1 -> {
                    activity.finishLogin(userInfo)
                }
                0 -> {
                    // The user info is kept on the activity while SetUserInfoActivity is open, and
                    // it is also passed to that screen as an extra.
                    activity.pendingUserInfo = userInfo
                    val intent = Intent(activity, SetUserInfoActivity::class.java)
                    intent.putExtra("temp_user_info_bean", userInfo)
                    activity.startActivityForResult(intent, activity.loginRequestCode)
                    if (activity.loginType == LoginActivity.LoginType.BY_PWD) {
                        ToastUtils.showToast(R.string.user_text13)
                    }
                }
                2 -> {
                    ToastUtils.showToast(R.string.uscapp_toastmsg95)
                }
            }
        }
    }
}
