package com.evrobex.mitebex.model

/**
 * The hot matches of the home page.
 */
data class ScoreHomeDataResult(val data: ScoreHomeData? = null) : BaseResult() {
    data class ScoreHomeData(var hot_game: MutableList<HotGameBean>? = null)
}
