/*
 * Handles the reply to a one-tap login and sends the user on according to the returned account
 * status. Status 0 stores the user on the helper and opens profile setup; 1 completes login
 * through the helper; 2 and unknown values show a toast. The quick-login screen is then closed. An
 * error reply falls back to the normal login page.
 */
package app.live.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.SetUserInfoActivity
import com.evrobex.mitebex.app.MiteBexApplication
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.LoginResult

/**
 * 一键登录回调
 */
internal class OnePassLoginCallback(
    private val fragmentRef: OnePassLoginHelper,
    private val context: Context,
    private val requestCode: Int?,
    resultClass: Class<LoginResult>
) : ResultCallback<BaseResult>(resultClass) {

    override fun handleData(result: BaseResult) {
        val data = result as LoginResult

        // A reply with null data skips every branch but still closes the quick-login screen below.
        data.data?.also { userInfo ->
            userInfo.phone = fragmentRef.mobileNumber
            when (userInfo.status) {
                0 -> {
                    fragmentRef.userInfo = userInfo
                    // The request code is passed on only when one was given, so the setup screen
                    // can finish the same login flow.
                    val intent = Intent(context, SetUserInfoActivity::class.java).apply {
                        requestCode?.let { code -> putExtra("login_request_code", code) }
                        putExtra("temp_user_info_bean", userInfo)
                    }
                    (context as? Activity)?.startActivityForResult(intent, 1001)
                }

                1 -> fragmentRef.onLoginSuccess(context, userInfo, requestCode)

                2 -> ToastUtils.showToast(R.string.lay_user_black)

                else -> {
                    val msg = "未知登录状态: ${userInfo.status}"
                    if (!TextUtils.isEmpty(msg)) {
                        Log.i("ToastUtils", "show msg:$msg")
                        val now = System.currentTimeMillis()
                        // Throttles against the shared ToastUtils state: e.g. 1200 ms after an
                        // identical toast nothing shows, but different text does; under 500 ms
                        // nothing shows at all.
                        val elapsed = now - ToastUtils.lastToastTime
                        // 500毫秒内不再提示，3秒内不重复提示相同内容
                        if (elapsed >= 500 && (elapsed >= 3000 || msg != ToastUtils.lastToastText)) {
                            Toast.makeText(MiteBexApplication.getInstance(), msg, Toast.LENGTH_LONG).show()
                            ToastUtils.lastToastTime = now
                            ToastUtils.lastToastText = msg
                        }
                    }
                }
            }
        }

        try {
            Log.i("OnePass", "quitActivity")
            // Runs after every status branch; any error while closing is only logged, so the
            // branch's result stands.
            OnePassLoginHelper.getQuickLoginInstance()?.quitActivity()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        Log.i("OnePass", "sendLogin onError code:$code msg:$msg")

        // Any failed login sends the user to the regular login page with the same request code.
        fragmentRef.goToLoginPage(context, requestCode)
    }
}
