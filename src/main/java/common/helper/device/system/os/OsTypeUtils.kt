/*
 * Joins the build's manufacturer and display strings, lowercases them and maps them to a vendor OS
 * type by substring checks, in a fixed order where the first match wins, falling back to
 * OS_TYPE_OTHER.
 */
package common.helper.device.system.os

import android.content.Context
import android.os.Build
import com.github.xubo.statusbarutils.OSInfo.OSType

/** Tells which vendor skin the device runs, from its build fields. */
object OsTypeUtils {
    @JvmStatic
    fun getOsType(context: Context): OSType {
        val brand = (Build.MANUFACTURER + " " + Build.DISPLAY).lowercase()
        return when {
            "xiaomi" in brand -> OSType.OS_TYPE_MIUI
            "meizu" in brand || "flyme" in brand -> OSType.OS_TYPE_FLYME
            "oppo" in brand -> OSType.OS_TYPE_COLOR
            else -> OSType.OS_TYPE_OTHER
        }
    }
}
