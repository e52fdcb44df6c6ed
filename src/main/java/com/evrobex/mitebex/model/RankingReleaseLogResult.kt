package com.evrobex.mitebex.model

/**
 * Both the list and any of its entries may be null.
 */
data class RankingReleaseLogResult(
    val data: List<RankingReleaseLogBean?>?
) : BaseResult()
