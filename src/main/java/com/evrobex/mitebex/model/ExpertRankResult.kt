package com.evrobex.mitebex.model

/**
 * The experts' rankings by current streak and by win rate.
 */
data class ExpertRankResult(val data: ExpertRank? = null) : BaseResult() {
    data class ExpertRank(
        val winList: MutableList<RankBean>? = null,
        val winRateList: MutableList<RankBean>? = null,
        val nowWinRank: MutableList<RankBean>? = null,
        val winrateRank: MutableList<RankBean>? = null
    )
}
