/*
 * Holds one match entirely as nullable strings, covering the away and home team ids, names and
 * logos, league, ids, state and betting fields.
 */
package com.evrobex.mitebex.model

data class Match(
    val awayId: String?,
    val awayName: String?,
    val awayLogo: String?,

    val betNum: String?,
    val color: String?,
    val gtime: String?,

    val homeId: String?,
    val homeName: String?,
    val homeLogo: String?,

    val isBetting: String?,

    val league: String?,
    val leagueId: String?,
    val matchId: String?,

    val matchState: String?
)
