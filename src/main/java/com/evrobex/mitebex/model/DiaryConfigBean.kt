/*
 * Holds an optional ad image address and its optional description.
 */
package com.evrobex.mitebex.model

data class DiaryConfigBean(
    val adImgAddress: String?,
    val adImgDesc: String?
)
