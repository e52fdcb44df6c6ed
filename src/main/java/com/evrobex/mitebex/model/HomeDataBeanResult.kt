/*
 * Carries a HomeDataBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class HomeDataBeanResult(val data: HomeDataBean? = null) : BaseResult()
