package app.live.util

import com.tencent.mmkv.MMKV

object KeyAccessChecker {

    // is_ex_key and is_prt_key as last read or fetched, and whether they were fetched
    var exKeyFlag: Boolean? = null
    var blockedCodes: List<Int>? = null

    var hasExKey: Boolean? = null
    var cachedFlagF: Boolean? = null
    var prtKeyFlag: Boolean? = null
    var cachedFlagE: Boolean? = null
    var prtFetched: Boolean? = null

    // enable_im_key, and the flags whose readers give no MMKV key ("")
    var imEnabled: Boolean? = null
    var isRestricted: Boolean? = null
    var announcementClosed: Boolean? = null
    var cachedFlag: Boolean? = null
    var isPlayPortraitButton = false

    /** Requests for more (recommendations, comments) are held back while the ex key is set. */
    val canRequest: Boolean
        get() = isExKey()

    fun getBoolean(key: String, defaultValue: Boolean) = MmkvStore.defaultStore().decodeBool(key, defaultValue)

    fun isExKey(): Boolean {
        // Read once and cached; later changes to is_ex_key are not seen until exKeyFlag is reset
        // to null.
        if (exKeyFlag == null) {
            val m = MMKV.defaultMMKV(1, "YOUR_MMKV_CRYPT_KEY")
            exKeyFlag = m.decodeBool("is_ex_key", false)
        }
        return exKeyFlag!!
    }

    // A code is allowed unless the ex key is set or the code is in blockedCodes
    fun isAllowedCode1001(): Boolean {
        if (isExKey()) return false
        // A null blockedCodes list blocks nothing, and the ex key check wins over the list. Each
        // method below follows this same pattern.
        val c = blockedCodes
        if (c != null && c.contains(1001)) return false
        return true
    }

    fun isAllowedCode2001(): Boolean {
        if (isExKey()) return false
        val c = blockedCodes
        if (c != null && c.contains(2001)) return false
        return true
    }

    fun isAllowedCode3001(): Boolean {
        if (isExKey()) return false
        val c = blockedCodes
        if (c != null && c.contains(3001)) return false
        return true
    }

    fun isAllowedCode4001(): Boolean {
        if (isExKey()) return false
        val c = blockedCodes
        if (c != null && c.contains(4001)) return false
        return true
    }

    fun isAllowedCode5001(): Boolean {
        if (isExKey()) return false
        val c = blockedCodes
        if (c != null && c.contains(5001)) return false
        return true
    }

    fun isAllowedCode6001(): Boolean {
        if (isExKey()) return false
        val c = blockedCodes
        if (c != null && c.contains(6001)) return false
        return true
    }
}
