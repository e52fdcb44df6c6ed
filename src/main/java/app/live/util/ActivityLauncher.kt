/*
 * Builds an explicit intent for target, copies each non-null pair into it as a typed extra, and
 * starts it from the given context.
 */
package app.live.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/** Starts a screen with its extras given as name-value pairs. */
object ActivityLauncher {

    @JvmStatic
    fun launch(context: Context, target: Class<out Activity>, params: Array<out Pair<String, Any?>> = emptyArray()) {
        val intent = Intent(context, target)
        // A non-activity context, such as the application, needs FLAG_ACTIVITY_NEW_TASK. Without
        // it, startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Types are tried in order, so Bundle wins over Parcelable and Parcelable over
        // Serializable. A Float goes in through the Serializable branch. Only values that are
        // neither Parcelable nor Serializable throw, and they do so before anything starts.
        params.forEach { (name, value) ->
            when (value) {
                // A null value adds no extra at all, rather than storing null.
                null -> Unit
                is Int -> intent.putExtra(name, value)
                is Long -> intent.putExtra(name, value)
                is Boolean -> intent.putExtra(name, value)
                is String -> intent.putExtra(name, value)
                is Bundle -> intent.putExtra(name, value)
                is Parcelable -> intent.putExtra(name, value)
                is Serializable -> intent.putExtra(name, value)
                else -> throw IllegalArgumentException("extra $name of unsupported type")
            }
        }
        context.startActivity(intent)
    }
}
