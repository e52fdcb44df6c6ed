package com.evrobex.mitebex.model

/**
 * A player of a team's squad with his season figures (football: starts and goals; basketball:
 * points, rebounds and assists).
 */
data class TeamDetailLineupBeanItem(
    var playerId: String? = null,
    var name: String? = null,
    var playerLogo: String? = null,
    var playerNum: String? = null,
    var position: String? = null,
    var height: String? = null,
    var weight: String? = null,
    var starting: String? = null,
    var goal: String? = null,
    var score: String? = null,
    var board: String? = null,
    var attack: String? = null
)
