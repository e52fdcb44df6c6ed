package com.evrobex.mitebex.model

/**
 * 选择时间
 */
data class SelectDateEvent(
    val type: Int?,
    val time: Long?
)
