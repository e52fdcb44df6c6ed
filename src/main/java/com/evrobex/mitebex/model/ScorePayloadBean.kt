package com.evrobex.mitebex.model

/**
 * A change of a match pushed by the scores room: scores, corners, cards and state.
 */
data class ScorePayloadBean(
    var matchId: Long? = null,
    var matchType: Int? = null,
    var matchState: Int = 0,
    var matchStateStr: String? = null,
    var homeScore: Int = 0,
    var awayScore: Int = 0,
    var homeHalfScore: Int = 0,
    var awayHalfScore: Int = 0,
    var homeCornerNum: Int = 0,
    var awayCornerNum: Int = 0,
    var homeRedNum: Int = 0,
    var awayRedNum: Int = 0,
    var homeYellowNum: Int = 0,
    var awayYellowNum: Int = 0
)
