/*
 * Plain league holder with a name, the current round, round names and match data.
 */
package com.evrobex.mitebex.model

data class CourseBkLeagueBeanItem(
    val matchData: List<MatchData>?,
    val name: String?,
    val nowRound: String?,
    val rounds: List<String>?
)
