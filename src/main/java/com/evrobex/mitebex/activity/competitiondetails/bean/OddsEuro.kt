package com.evrobex.mitebex.activity.competitiondetails.bean

/**
 * European odds of one company: opening (chu) and latest (ji) for home win, draw (ping) and away
 * win.
 */
data class OddsEuro(
    var company_id: String? = null,
    var company_name: String? = null,
    var home_chu: String? = null,
    var home_ji: String? = null,
    var ping_chu: String? = null,
    var ping_ji: String? = null,
    var away_chu: String? = null,
    var away_ji: String? = null
)
