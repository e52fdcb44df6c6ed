/*
 * Carries a BestTeamFbBean as the data of a BaseResult response, null when absent.
 */
package com.evrobex.mitebex.model

data class BestTeamBeanResult(val data: BestTeamFbBean? = null) : BaseResult()
