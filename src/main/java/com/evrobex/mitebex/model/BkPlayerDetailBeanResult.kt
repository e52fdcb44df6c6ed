package com.evrobex.mitebex.model

/**
 * Carries a BkPlayerDetailBean as the data of a BaseResult response, null when absent.
 */
data class BkPlayerDetailBeanResult(val data: BkPlayerDetailBean? = null) : BaseResult()
