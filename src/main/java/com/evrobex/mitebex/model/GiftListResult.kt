/*
 * Carries the GiftBean list as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class GiftListResult(val data: List<GiftBean>? = null) : BaseResult()
