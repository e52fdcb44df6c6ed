/*
 * Handles the outcome of an IM logout by asking ChatImManager.withLoginInfo for login info whether
 * logout failed or succeeded. The nested listener then calls ChatImManager.relogin with that info
 * and ImLoginCallback.
 */
package app.live.util

import android.util.Log
import com.tencent.imsdk.v2.V2TIMCallback
import com.evrobex.mitebex.model.LoginIMInfoBean

class ImLogoutCallback : V2TIMCallback {
    override fun onError(code: Int, msg: String?) {
        Log.e(
            "LiveChatTagIm", "logout onError " + code + " " + msg
        )
        ChatImManager.withLoginInfo(ImReloginCallback())
    }

    override fun onSuccess() {
        Log.i("LiveChatTagIm", "logout onSuccess")
        ChatImManager.withLoginInfo(ImReloginCallback())
    }

    class ImReloginCallback : ChatImManager.LoginResultListener {
        override fun onSuccess(loginInfo: LoginIMInfoBean?) {
            // With null login info, no relogin is attempted.
            if (loginInfo != null) {
                ChatImManager.relogin(
                    loginInfo,
                    ImLoginCallback
                )
            }
        }

        /**
         * A failed lookup is ignored, so no relogin follows.
         */
        override fun onFailure(code: Int?, msg: String?) {}
    }
}
