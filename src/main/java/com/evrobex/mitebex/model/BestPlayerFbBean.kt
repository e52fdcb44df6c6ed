package com.evrobex.mitebex.model

/**
 * A football league's best players by goals, assists, yellow and red cards.
 */
data class BestPlayerFbBean(
    var goalsRank: MutableList<PlayerRank>? = null,
    var assistRank: MutableList<PlayerRank>? = null,
    var yellowRank: MutableList<PlayerRank>? = null,
    var redRank: MutableList<PlayerRank>? = null
)
