package com.evrobex.mitebex.model

/**
 * 选择赛事ID
 */
data class SelectMatchIdBean(
    val type: Int,
    val date: String?,
    val selectMatchID: ArrayList<String>
)
