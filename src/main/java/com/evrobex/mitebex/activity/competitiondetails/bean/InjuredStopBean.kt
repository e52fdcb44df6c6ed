/*
 * One player on a team's list in AnalysisBean.Injured, with the reason.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

data class InjuredStopBean(
    var player_logo: String? = null,
    var player_name: String? = null,
    var position: String? = null,
    var reason: String? = null
)
