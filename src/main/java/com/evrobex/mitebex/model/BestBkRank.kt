package com.evrobex.mitebex.model

/**
 * A basketball player in a league's best-player list, with his figures per category.
 */
data class BestBkRank(
    var playerId: String? = null,
    var playerName: String? = null,
    var playerLogo: String? = null,
    var teamLogo: String? = null,
    var score: String? = null,
    var board: String? = null,
    var attack: String? = null,
    var shoot: String? = null,
    var cap: String? = null
)
