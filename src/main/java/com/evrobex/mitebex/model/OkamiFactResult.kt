/*
 * Carries OkamiFactBean rows in a mutable list, null when absent, as the data of a BaseResult
 * response.
 */
package com.evrobex.mitebex.model

data class OkamiFactResult(val data: MutableList<OkamiFactBean>? = null) : BaseResult()
