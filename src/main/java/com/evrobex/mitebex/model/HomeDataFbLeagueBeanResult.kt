/*
 * Carries a HomeDataFbLeagueBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class HomeDataFbLeagueBeanResult(val data: HomeDataFbLeagueBean? = null) : BaseResult()
