/*
 * Carries a HomeDataFifaBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class HomeDataFifaBeanResult(val data: HomeDataFifaBean? = null) : BaseResult()
