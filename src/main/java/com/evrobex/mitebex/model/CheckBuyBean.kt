/*
 * Data class carrying one nullable string, choseSideStr, which must be passed explicitly.
 */
package com.evrobex.mitebex.model

data class CheckBuyBean(
        val choseSideStr: String?
)
