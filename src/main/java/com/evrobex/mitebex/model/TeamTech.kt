package com.evrobex.mitebex.model

/**
 * A team's value (sortNum) in the statistic chosen on the team ranking.
 */
data class TeamTech(val teamId: String?, val teamLogo: String?, val teamName: String?, val sortNum: String?)
