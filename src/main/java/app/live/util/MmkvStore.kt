/*
 * Opens encrypted MMKV stores: a default one, and a per-user one named by current_user_key,
 * falling back to the default when that ID is empty.
 */
package app.live.util

import android.text.TextUtils
import com.tencent.mmkv.MMKV

object MmkvStore {
    fun defaultStore(): MMKV {
        return MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
    }

    fun currentUserStore(): MMKV {
        val id = defaultStore().decodeString("current_user_key")
        if (TextUtils.isEmpty(id)) {
            return defaultStore()
        }
        return MMKV.mmkvWithID(id, MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
    }
}
