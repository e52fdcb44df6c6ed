/*
 * Push registration callback: on success it binds the signed-in user's uid as the push account and
 * tags the device; on failure it only logs the error codes.
 */
package push

import android.util.Log
import app.live.util.UserSession
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushConfig
import com.tencent.android.tpush.XGPushManager
import com.evrobex.mitebex.app.MiteBexApplication

class PushRegisterCallback constructor(private val application:MiteBexApplication)  : XGIOperateCallback {

    override fun onSuccess(data: Any, flag: Int) {
        Log.d("TPush", "注册成功，设备token为：$data")
        // Binding only happens with a stored user that has a uid.
        if (UserSession.instance.hasUserInfo()) UserSession.instance.getUserInfo()?.uid?.let {
            XGPushManager.bindAccount(application, it)
        }
        XGPushManager.setTags(application, "setTags", linkedSetOf("Official"))
    }

    override fun onFail(data: Any, errCode: Int, msg: String) {
        Log.d("TPush", "$errCode$msg")
        // The vendor push error code is read from XGPushConfig and added to the log.
        val otherPushErrorCode = XGPushConfig.getOtherPushErrCode(application)
        val message = "注册失败，第三方错误码：$otherPushErrorCode"
        Log.d("TPush", message)
    }

}
