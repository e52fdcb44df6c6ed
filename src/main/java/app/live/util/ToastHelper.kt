package app.live.util

import com.evrobex.mitebex.R

/** The toasts after saving an image to the album. */
object ToastHelper {
    @JvmStatic
    fun showSaveSuccess() = ToastUtils.showToast(R.string.save_success)

    @JvmStatic
    fun showSaveFailure() = ToastUtils.showToast(R.string.save_failure)
}
