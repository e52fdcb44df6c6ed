package com.evrobex.mitebex.activity.competitiondetails.bean

/**
 * One past game of a team; rangqiu_win is the handicap result ("1" won, "0" draw, "-1" lost).
 */
data class GameRaceMsgBean(
    var date: String? = null,
    var union: String? = null,
    var h_teamid: String? = null,
    var h_name: String? = null,
    var a_name: String? = null,
    var score: String? = null,
    var half_score: String? = null,
    var handcp: String? = null,
    var rangqiu_win: String? = null
)
