package com.evrobex.mitebex.activity.competitiondetails.bean

/**
 * Handicap or size odds of a match, one row per company.
 */
data class OddsBean(var odds_array: List<OddsArray>? = null)
