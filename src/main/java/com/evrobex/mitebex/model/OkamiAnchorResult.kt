/*
 * Carries AnchorInfoBean rows in a mutable list, null when absent, as the data of a BaseResult
 * response.
 */
package com.evrobex.mitebex.model

data class OkamiAnchorResult(val data: MutableList<AnchorInfoBean>? = null) : BaseResult()
