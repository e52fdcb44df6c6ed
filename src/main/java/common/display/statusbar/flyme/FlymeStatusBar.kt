/*
 * Switches dark status-bar icons on Flyme by reading a flag constant and the window's flag field
 * through reflection, then writing the updated attributes back. On systems without these fields,
 * the exception is only printed.
 */
package common.display.statusbar.flyme

import android.app.Activity
import android.view.WindowManager

/** Flyme's dark status-bar text: sets or clears its private window flag; does nothing elsewhere. */
fun statusBar(activity: Activity, dark: Boolean) {
    try {
        val params = activity.window.attributes
        val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
        val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
        darkFlag.isAccessible = true
        meizuFlags.isAccessible = true
        val bit = darkFlag.getInt(null)
        val flags = meizuFlags.getInt(params)
        // For dark it sets the bit; otherwise it clears only that bit. All other flags are kept
        // either way.
        meizuFlags.setInt(params, if (dark) flags or bit else flags and bit.inv())
        // Assigning the attributes back makes the window apply the changed flags.
        activity.window.attributes = params
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
