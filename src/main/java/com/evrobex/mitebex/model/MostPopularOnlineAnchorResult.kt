/*
 * Carries one SimpleAnchorInfoBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class MostPopularOnlineAnchorResult(val data: SimpleAnchorInfoBean? = null) : BaseResult()
