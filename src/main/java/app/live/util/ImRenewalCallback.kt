/*
 * Callback for a user-profile refresh. onResult and showErrorToast only log. onFinish asks
 * ChatImManager.fetchLoginInfo for IM login info again, passing false and the listener given at
 * construction.
 */
package app.live.util

import android.util.Log
import com.evrobex.mitebex.model.UserProfileResult

/**
 * IM 登录信息刷新完成，获取新的信息登录IM
 */
class ImRenewalCallback(
    val listener: ChatImManager.LoginResultListener,
    clazz: Class<UserProfileResult>
) : ResultCallback<UserProfileResult>(
    clazz
) {
    override fun onResult(response: UserProfileResult) {
        Log.i(ChatImManager.getLogTag(), "Requery Im info on renewal success")
    }

    override fun showErrorToast(code: Int?, message: String?) {
        Log.e(ChatImManager.getLogTag(), "Go on im when renewal error")
    }

    override fun onFinish() {
        Log.i(ChatImManager.getLogTag(), "Requery Im info on renewal success")
        ChatImManager.fetchLoginInfo(false, listener)
    }
}
