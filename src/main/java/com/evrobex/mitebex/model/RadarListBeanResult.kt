/*
 * Carries RadarItem rows in a mutable list, null when absent, as the data of a BaseResult
 * response.
 */
package com.evrobex.mitebex.model

data class RadarListBeanResult(val data: MutableList<RadarItem>? = null) : BaseResult()
