package com.evrobex.mitebex.activity.competitiondetails.bean

import java.io.Serializable

/**
 * One event of a player in a match; kind as in Event (1 goal, 2 red, 3 yellow, 7 penalty, 8 own
 * goal, 9 second yellow, 11 substitution).
 */
data class LineupEventBean(var kind: Int? = null) : Serializable
