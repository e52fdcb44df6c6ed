package com.evrobex.mitebex.utils

import android.content.Context
import android.content.pm.PackageManager
import app.live.util.ToastUtils

/**
 * Waits for the answer to a screen's permission request (requestCode): when every permission is
 * granted it runs callback, otherwise it shows warning.
 */
class PermissionHelper {
    var context: Context? = null
    var warning: String? = null
    var callback: (() -> Unit)? = null
    var requestCode: Int = 0

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != this.requestCode || callback == null) return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            callback?.invoke()
        } else {
            ToastUtils.showToast(warning)
        }
    }
}
