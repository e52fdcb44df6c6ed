/*
 * Reads a numeric server time from a string reply and works out how far the server clock is from
 * the device clock. It saves that offset in LiveApi and in MMKV, then reports success or failure
 * through an optional callback.
 */
package app.live.util

import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.StringDataResult
import java.util.regex.Pattern

class NumericTimeCallback(private val callback: ((Boolean) -> Unit)?, resultClass: Class<*>?) :
    ResultCallback<BaseResult>(resultClass) {

    /**
     * An error reply also reports false, so a waiting caller always hears back on failure.
     */
    override fun showErrorToast(code: Int?, msg: String?) {
        super.showErrorToast(code, msg)
        callback?.invoke(false)
    }

    override fun handleData(result: BaseResult) {
        val time = (result as StringDataResult).data
        try {
            // Accepts an optional sign, digits and an optional decimal part, such as "-12" or
            // "100.25"; "1e3" or " 5" fail.
            val isNumeric = time.isNullOrEmpty().not() && Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$")
                .matcher(time).matches()
            if (isNumeric) {
                // Treats the reply as seconds, e.g. "100.25" gives 100250 ms, and subtracts the
                // local clock, so a positive offset means the server is ahead.
                LiveApi.serverTimeOffset =
                    (time!!.toDouble() * 1000).toLong() - System.currentTimeMillis()
                // The offset is saved under LiveApi.timeOffsetKey so it can be read back later.
                val kv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                kv.encode(LiveApi.timeOffsetKey, LiveApi.serverTimeOffset)

                callback?.invoke(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.invoke(false)
        }
    }
}
