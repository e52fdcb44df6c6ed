package com.evrobex.mitebex.model

/**
 * Answer to backing a team: code 200 done, 40006 already backing teamType (1 home, 2 away).
 */
data class SupportTeamResult(val data: SupportTeam? = null) : BaseResult() {
    data class SupportTeam(var code: Int? = null, var teamType: Int = 0)
}
