/*
 * Carries a CheckBuyBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class CheckBuyBeanResult(val data: CheckBuyBean? = null) : BaseResult()
