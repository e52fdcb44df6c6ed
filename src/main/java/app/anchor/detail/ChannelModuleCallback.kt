/*
 * Applies a channel module response to KeyAccessChecker and persists two of its flags in MMKV.
 */
package app.anchor.detail

import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.model.AppChannelModuleResult
import app.live.util.KeyAccessChecker
import app.live.util.ResultCallback

class ChannelModuleCallback(clazz: Class<AppChannelModuleResult>) : ResultCallback<AppChannelModuleResult>(clazz) {

    override fun onSuccess(response: AppChannelModuleResult) {
        // Null data or any status other than 1 gives false.
        val flag = response.data?.status == 1
        KeyAccessChecker.exKeyFlag = flag
        KeyAccessChecker.hasExKey = true
        MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY").encode("is_ex_key", flag)
        KeyAccessChecker.blockedCodes = response.data?.moduleIds
        val imStatus = response.data?.imStatus
        // A missing imStatus counts as enabled; only a non-null value other than 1 disables it.
        val enable = imStatus == null || imStatus == 1
        KeyAccessChecker.imEnabled = enable
        MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY").encode("enable_im_key", enable)
    }
}
