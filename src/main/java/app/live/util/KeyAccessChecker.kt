package app.live.util

import com.tencent.mmkv.MMKV

object KeyAccessChecker {

    var exKeyFlag: Boolean? = null
    var blockedCodes: List<Int>? = null

    var cachedFlagB: Boolean? = null
    var cachedFlagF: Boolean? = null
    var cachedFlagD: Boolean? = null
    var cachedFlagE: Boolean? = null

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
