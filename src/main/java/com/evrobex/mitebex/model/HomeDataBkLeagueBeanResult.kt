/*
 * Carries a HomeDataBkLeagueBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class HomeDataBkLeagueBeanResult(val data: HomeDataBkLeagueBean? = null) : BaseResult()
