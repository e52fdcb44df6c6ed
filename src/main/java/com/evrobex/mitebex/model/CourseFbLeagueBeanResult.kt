/*
 * Carries a CourseFbLeagueBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class CourseFbLeagueBeanResult(val data: CourseFbLeagueBean? = null) : BaseResult()
