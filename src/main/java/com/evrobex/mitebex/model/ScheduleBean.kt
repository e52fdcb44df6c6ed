package com.evrobex.mitebex.model

/**
 * A match of a team's schedule; scheduleReserves tells whether the user booked it.
 */
data class ScheduleBean(
    var matchId: Long? = null,
    var matchState: Int? = null,
    var stateStr: String? = null,
    var gtime: Long? = null,
    var homeChs: String? = null,
    var awayChs: String? = null,
    var homeLogo: String? = null,
    var awayLogo: String? = null,
    var homeScore: String? = null,
    var awayScore: String? = null,
    var room: MatchIdBean? = null,
    var scheduleReserves: Boolean? = null
)
