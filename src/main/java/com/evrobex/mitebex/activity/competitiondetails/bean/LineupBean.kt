package com.evrobex.mitebex.activity.competitiondetails.bean

/**
 * Lineups of a football match: starters, substitutes, formation (e.g. "4-4-2") and coach per team.
 */
data class LineupBean(
    var home_lineup: List<PlayerMsg>? = null,
    var away_lineup: List<PlayerMsg>? = null,
    var home_backup: List<PlayerMsg>? = null,
    var away_backup: List<PlayerMsg>? = null,
    var home_type: String? = null,
    var away_type: String? = null,
    var home_coach: String? = null,
    var away_coach: String? = null
)
