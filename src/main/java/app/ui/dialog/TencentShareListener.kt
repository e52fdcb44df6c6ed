/*
 * Logs the outcome of a Tencent share started from a ShareDialogFragment under that fragment's log
 * tag; the response and error payloads are not read.
 */
package app.ui.dialog

import android.util.Log
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.evrobex.mitebex.dialog.ShareDialogFragment

internal class TencentShareListener(private val fragment: ShareDialogFragment) : IUiListener {
    override fun onComplete(response: Any?) {
        Log.i(fragment.logTag, "shareTencent onComplete")
    }

    override fun onError(error: UiError?) {
        Log.i(fragment.logTag, "shareTencent onError")
    }

    override fun onCancel() {
        Log.i(fragment.logTag, "shareTencent onCancel")
    }
}
