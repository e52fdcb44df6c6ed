/*
 * Server answer whose data is a team's schedule, grouped by month.
 */
package com.evrobex.mitebex.model

data class TeamScheduleBeanResult(val data: MutableList<TeamScheduleBeanItem>? = null) : BaseResult()
