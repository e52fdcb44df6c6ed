package com.evrobex.mitebex.model

/**
 * A basketball team: the team, its league and its honours.
 */
data class BKTeamDetailBeanResult(val data: BKTeamDetailBean? = null) : BaseResult() {
    data class BKTeamDetailBean(
        var teamInfo: TeamInfo? = null,
        var leagueInfo: LeagueInfo? = null,
        var teamHonor: ArrayList<String>? = null
    )
}
