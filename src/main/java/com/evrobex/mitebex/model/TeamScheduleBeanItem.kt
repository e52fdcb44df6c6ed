package com.evrobex.mitebex.model

/**
 * A month (name) of a team's schedule with its matches.
 */
data class TeamScheduleBeanItem(var name: String? = null, var lists: MutableList<ScheduleBean>? = null)
