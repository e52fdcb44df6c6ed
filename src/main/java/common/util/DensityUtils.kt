package common.util

import android.content.Context

/**
 * dp to px by the screen density.
 */
object DensityUtils {

    fun dpToPx(context: Context, dp: Double): Float = (dp * context.resources.displayMetrics.density).toFloat()

    fun dp2px(context: Context, dp: Double): Int = (dpToPx(context, dp) + 0.5f).toInt()
}
