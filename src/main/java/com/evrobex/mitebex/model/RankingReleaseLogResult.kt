package com.evrobex.mitebex.model

/**
 * The list may be null.
 */
data class RankingReleaseLogResult(
    val data: List<RankingReleaseLogBean>?
) : BaseResult()
