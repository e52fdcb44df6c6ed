package com.evrobex.mitebex.activity.competitiondetails.bean

/**
 * European odds of a match: one row per company, and the highest, lowest and average rows.
 */
data class OddsEuroBean(
    var odds_array: List<OddsEuro>? = null,
    var max_odds: OddsEuro? = null,
    var min_odds: OddsEuro? = null,
    var average_odds: OddsEuro? = null
)
