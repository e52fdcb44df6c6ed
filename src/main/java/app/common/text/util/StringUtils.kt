package app.common.text.util

import android.util.Log
import android.widget.Toast
import com.evrobex.mitebex.app.MiteBexApplication
import com.tencent.mmkv.MMKV

/**
 * Small string, toast and settings helpers.
 */
object StringUtils {

    /** Logs prefix + value under tag and returns the current time in ms. */
    fun logAndGetTime(prefix: String, value: Any?, name: String, tag: String): Long {
        Log.d(tag, prefix + value)
        return System.currentTimeMillis()
    }

    fun showToast(msg: String?, duration: Int) {
        Toast.makeText(MiteBexApplication.getInstance(), msg, duration).show()
    }

    fun concat(first: String, second: String) = first + second

    fun builderOf(text: String) = StringBuilder(text)

    /** A map of the given key, value, key, value, ... */
    fun paramsOf(vararg keysAndValues: String): HashMap<String, String> {
        val params = HashMap<String, String>()
        for (i in 0 until keysAndValues.size - 1 step 2) params[keysAndValues[i]] = keysAndValues[i + 1]
        return params
    }

    fun matchesPattern(regex: String, text: String) = Regex(regex).matches(text)

    /** Reads key of the default store; source only names where the value comes from. */
    fun decodeMmkvBool(mode: Int, cryptKey: String?, source: String, key: String, defaultValue: Boolean) =
        MMKV.defaultMMKV(mode, cryptKey).decodeBool(key, defaultValue)
}
