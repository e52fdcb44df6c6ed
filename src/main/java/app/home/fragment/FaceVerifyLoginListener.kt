/*
 * Listens for the face-verification SDK login on behalf of a real-name fragment. A failed login is
 * logged and its reason shown as a throttled toast. The throttle uses the last toast time and text
 * shared in ToastUtils. A successful login starts verification. The result is posted on the
 * default EventBus as a ChangeToRealNameResult carrying the fragment's side flag, a code and the
 * agreement number.
 */
package app.home.fragment

import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.webank.facelight.contants.WbFaceError
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner
import com.webank.facelight.tools.WbCloudFaceVerifySdk
import com.evrobex.mitebex.model.ChangeToRealNameResult
import com.evrobex.mitebex.model.FaceInfoBean
import app.live.util.ToastUtils
import org.greenrobot.eventbus.EventBus

/**
 * 人脸识别 SDK 登录监听器。
 */
class FaceVerifyLoginListener(
    private val host: RealNameFragment,
    private val faceInfo: FaceInfoBean
) : WbCloudFaceVeirfyLoginListner {

    override fun onLoginFailed(e: WbFaceError) {
        Log.e(host.logTag, "initSdk onLoginFailed. error: ${e.domain} ${e.code} ${e.desc} ${e.reason}")
        val msg = "${e.reason}"
        if (!TextUtils.isEmpty(msg)) {
            Log.d("ToastUtils", "show msg:$msg")
            val now = System.currentTimeMillis()
            val elapsed = now - ToastUtils.lastToastTime
            // 500ms 内不再提示；3 秒内相同内容不重复提示
            if (elapsed >= 500L && (elapsed >= 3000L || msg != ToastUtils.lastToastText)) {
                // The shared time and text are updated only when a context exists and the toast is
                // actually shown.
                host.context?.let { Toast.makeText(it, msg, Toast.LENGTH_LONG).show() }
                ToastUtils.lastToastTime = now
                ToastUtils.lastToastText = msg
            }
        }
    }

    override fun onLoginSuccess() {
        WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(host.context) { result ->
            val faceResult: Int
            if (result.isSuccess) {
                Log.d(host.logTag, "startWbFaceVeirifySdk success!")
                // Code 1 means verification succeeded and code 2 means it failed. These are the
                // only two values posted.
                faceResult = 1
            } else {
                Log.d(host.logTag, "startWbFaceVeirifySdk error!")
                faceResult = 2
            }
            EventBus.getDefault().post(
                ChangeToRealNameResult(
                    host.isLeft, faceResult, faceInfo.agreementNo
                )
            )
        }
    }
}
