package com.evrobex.mitebex.model

/**
 * A match in the radar list with its latest piece of information and the forecast drawn from it.
 */
data class RadarItem(
    var matchId: Long? = null,
    var matchType: Int? = null,
    var league: String? = null,
    var gtime: Long? = null,
    var homeName: String? = null,
    var awayName: String? = null,
    var homeLogo: String? = null,
    var awayLogo: String? = null,
    var playerStr: String? = null,
    var information: String? = null,
    var informationTime: Long? = null,
    var informationNum: Int? = null,
    var choseSideStr: String? = null,
    var handcp: String? = null,
    var forecastRate: Int? = null,
    var color: String? = null
)
