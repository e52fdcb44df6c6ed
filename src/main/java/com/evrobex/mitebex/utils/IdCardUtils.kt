package com.evrobex.mitebex.utils

/** Checks a mainland resident ID number: 17 digits and the ISO 7064 MOD 11-2 check character. */
object IdCardUtils {
    private val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)

    fun isValid(idNum: String?): Boolean {
        if (idNum == null || !Regex("^\\d{17}[\\dXx]$").matches(idNum)) return false
        val sum = (0 until 17).sumOf { (idNum[it] - '0') * weights[it] }
        return "10X98765432"[sum % 11] == idNum[17].uppercaseChar()
    }
}
