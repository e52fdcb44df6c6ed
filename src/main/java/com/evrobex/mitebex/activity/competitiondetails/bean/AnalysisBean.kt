package com.evrobex.mitebex.activity.competitiondetails.bean

/**
 * Analysis of a football match: league table rows (overall, home, away), the last games between
 * the teams and of each team, their next games and injured players.
 */
data class AnalysisBean(
    var league_rank: Rank? = null,
    var v_history: History? = null,
    var h_history: History? = null,
    var a_history: History? = null,
    var game_future: Future? = null,
    var shangting: Injured? = null
) {
    data class Rank(var zong: TeamDetail? = null, var zhu: TeamDetail? = null, var ke: TeamDetail? = null)

    data class History(var tongji: MeterBean? = null, var gamelist: List<GameRaceMsgBean>? = null)

    data class Future(var home: List<RaceMsg>? = null, var away: List<RaceMsg>? = null)

    data class Injured(var home: List<InjuredStopBean>? = null, var away: List<InjuredStopBean>? = null)
}
