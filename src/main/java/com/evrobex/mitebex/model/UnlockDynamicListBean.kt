/*
 * One page of AnchorDynamicDetailBean rows with nullable page, pages, size and total counters.
 */
package com.evrobex.mitebex.model

data class UnlockDynamicListBean(
    val page: Int?,
    val pages: Int?,
    val rows: List<AnchorDynamicDetailBean>?,
    val size: Int?,
    val total: Int?
)
