/*
 * Carries GiftRankBeanItem rows in a mutable list, null when absent, as the data of a BaseResult
 * response.
 */
package com.evrobex.mitebex.model

data class GiftRankBeanResult(val data: MutableList<GiftRankBeanItem>? = null) : BaseResult()
