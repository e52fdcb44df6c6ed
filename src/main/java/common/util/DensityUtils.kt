package common.util

import android.content.Context
import android.content.res.Resources

/**
 * dp to px by the screen density (the system's when there is no context).
 */
object DensityUtils {

    fun dpToPx(context: Context?, dp: Double): Float =
        (dp * (context?.resources ?: Resources.getSystem()).displayMetrics.density).toFloat()

    fun dp2px(context: Context?, dp: Double): Int = (dpToPx(context, dp) + 0.5f).toInt()
}
