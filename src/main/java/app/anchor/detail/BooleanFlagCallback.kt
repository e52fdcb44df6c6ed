/*
 * Stores a server flag: only the exact string "true" sets it, while null or any other text clears
 * it. The value goes to KeyAccessChecker, with prtFetched marking it loaded, and is persisted
 * under is_prt_key.
 */
package app.anchor.detail

import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.model.StringDataResult
import app.live.util.KeyAccessChecker
import app.live.util.ResultCallback

class BooleanFlagCallback(clazz: Class<StringDataResult>) : ResultCallback<StringDataResult>(clazz) {
    override fun onSuccess(response: StringDataResult) {
        val flag = response.data == "true"
        KeyAccessChecker.prtKeyFlag = flag
        KeyAccessChecker.prtFetched = true
        MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY").encode("is_prt_key", flag)
    }
}
