package com.evrobex.mitebex.model

/**
 * A cup: the tables of its groups and the knockout rounds from the last 16 on.
 */
data class HomeDataCupBeanResult(val data: HomeDataCup? = null) : BaseResult() {
    data class HomeDataCup(var matchRank: HomeDataCupBean? = null, var match16Top: Match16Bean? = null)
}
