/*
 * Helpers for turning dimension resources into whole-number sizes, and for closing the quick-login
 * screen before opening the regular login activity.
 */
package app.live.util

import android.content.Context
import android.view.View
import androidx.annotation.DimenRes
import com.netease.nis.quicklogin.QuickLogin
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.activity.LoginActivity
import com.evrobex.mitebex.app.MiteBexApplication

/**
 * 视图工具类
 */
object ViewUtils {

    /**
     * Reads the dimension in pixels and returns it in dp, rounded, e.g. 32 px at density 3 gives
     * 10.67 + 0.5, so 11.
     */
    fun dimenToPx(context: Context, @DimenRes resId: Int) =
        pxToDp(context, context.resources.getDimension(resId)).toInt()

    /**
     * Returns raw pixels, truncated rather than rounded.
     */
    fun dimenToPixelSize(context: Context, @DimenRes resId: Int) =
        context.resources.getDimension(resId).toInt()

    fun pxToDp(context: Context, pxValue: Float): Float {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 makes a later toInt() round to nearest instead of always rounding down.
        return pxValue / scale + 0.5f
    }

    /**
     * The quick-login instance is looked up with the business id stored in MMKV, or an empty
     * string if none is saved.
     */
    fun quitAndOpenLogin(requestCode: Int?, view: View) {
        try {
            val businessId: String? =
                MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY").getString(
                    "business_id_key",
                    ""
                )
            QuickLogin.getInstance(MiteBexApplication.getInstance(), businessId).quitActivity()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LoginActivity.start(view.context, requestCode)
    }

    /**
     * Behaves the same as quitAndOpenLogin: closes quick login, ignores errors and opens the login
     * page with the request code.
     */
    fun quitAndOpenLoginAlt(requestCode: Int?, view: View) {
        try {
            val businessId: String? =
                MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY").getString(
                    "business_id_key",
                    ""
                )
            QuickLogin.getInstance(MiteBexApplication.getInstance(), businessId).quitActivity()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        LoginActivity.start(view.context, requestCode)
    }
}
