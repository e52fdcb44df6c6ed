/*
 * Carries a HomeDataSubBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class HomeDataSubBeanResult(val data: HomeDataSubBean? = null) : BaseResult()
