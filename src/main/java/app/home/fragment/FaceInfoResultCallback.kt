/*
 * Handles a successful face-info response by storing its data on the real-name fragment and then
 * starting face verification once camera access is confirmed. A FaceVerifyLauncher is created for
 * the fragment and stored, along with the context and a warning text, on the fragment's permission
 * helper. Below API 23 a missing camera grant only produces a throttled warning toast. From API 23
 * a missing grant leads to a runtime request. When the grant is already held, the launcher runs at
 * once.
 */
package app.home.fragment

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.common.text.util.StringUtils
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.FaceInfoResult

class FaceInfoResultCallback(val fragment: RealNameFragment, cls: Class<FaceInfoResult>) :
    ResultCallback<BaseResult>(cls) {
    override fun onSuccess(result: BaseResult?) {
        // The cast throws if the result is null or of another type.
        val response = result as FaceInfoResult
        // The data is stored before any permission handling, so it is set whatever the outcome.
        fragment.faceInfo = response.data
        // check camera permission
        val permissionHelper = fragment.permissionHelper
        val context = fragment.requireContext()
        val warning = fragment.getString(R.string.real_name_no_permissions)
        val callback = FaceVerifyLauncher(fragment)
        // The helper gets the context, warning and launcher before either branch runs, so all
        // three are set whichever path follows.
        permissionHelper.context = context
        permissionHelper.warning = warning
        permissionHelper.callback = callback
        if (Build.VERSION.SDK_INT < 23) {
            // A non-zero result means the camera is not granted.
            if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != 0) {
                if (!TextUtils.isEmpty(warning)) {
                    val now = StringUtils.logAndGetTime("show msg:", warning, "msg", "ToastUtils")
                    val elapsed = now - ToastUtils.lastToastTime
                    // skip toasts shown too quickly or repeating the last message
                    if (elapsed >= 500L && (elapsed >= 3000L || warning != ToastUtils.lastToastText)) {
                        StringUtils.showToast(warning, 1)
                        ToastUtils.lastToastTime = now
                        ToastUtils.lastToastText = warning
                    }
                }
            } else {
                callback.invoke()
            }
        } else {
            val list = ArrayList<String>()
            if (ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != 0) {
                list.add("android.permission.CAMERA")
            }
            if (list.isNotEmpty()) {
                // If the context is not an Activity, nothing happens: there is no request and the
                // launcher does not run.
                if (context is Activity) {
                    permissionHelper.requestCode = Math.abs(Math.random().toInt()) % 1000
                    if (permissionHelper.requestCode == 0) {
                        permissionHelper.requestCode = 1
                    }
                    ActivityCompat.requestPermissions(context, list.toTypedArray(), permissionHelper.requestCode)
                }
            } else {
                callback.invoke()
            }
        }
    }
}
