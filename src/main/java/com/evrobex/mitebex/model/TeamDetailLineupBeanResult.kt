/*
 * Server answer whose data is a team's squad, one item per player.
 */
package com.evrobex.mitebex.model

data class TeamDetailLineupBeanResult(val data: MutableList<TeamDetailLineupBeanItem>? = null) : BaseResult()
