package app.live.util

import com.evrobex.mitebex.model.LoginIMInfoBean

/**
 * Logs in to IM with the login info just fetched, then tells the given listener; without info,
 * or when fetching failed, only the listener hears of it.
 */
class LoginRequest(private val listener: ChatImManager.LoginResultListener?) : ChatImManager.LoginResultListener {

    override fun onSuccess(info: LoginIMInfoBean?) {
        if (info == null) {
            listener?.onFailure(null, null)
            return
        }
        ChatImManager.relogin(info) { listener?.onSuccess(info) }
    }

    override fun onFailure(code: Int?, desc: String?) {
        listener?.onFailure(code, desc)
    }
}
