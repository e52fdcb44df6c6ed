/*
 * Immutable value holder for a recommendation whose fields, amounts and types included, are all
 * nullable strings.
 */
package com.evrobex.mitebex.model

data class Recommend(
        val title: String?,
        val analysisReason: String?,
        val playType: String?,
        val choseSide: String?,
        val checkType: String?,
        val money: String?,
        val remark: String? , // 备注
        val checkKey:String? // 审核key
)
