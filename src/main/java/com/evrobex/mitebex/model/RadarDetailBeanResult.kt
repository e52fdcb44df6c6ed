package com.evrobex.mitebex.model

/**
 * A match of the radar and all the information on it.
 */
data class RadarDetailBeanResult(val data: RadarDetail? = null) : BaseResult() {
    data class RadarDetail(var radarInfo: RadarInfo? = null, var information: List<Information>? = null)

    data class RadarInfo(
        var homeId: String? = null,
        var awayId: String? = null,
        var homeName: String? = null,
        var awayName: String? = null,
        var homeLogo: String? = null,
        var awayLogo: String? = null,
        var league: String? = null,
        var gtime: Long? = null
    )
}
