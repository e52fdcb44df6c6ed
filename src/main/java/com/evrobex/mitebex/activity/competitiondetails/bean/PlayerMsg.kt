/*
 * Holds one lineup player with his position and logo, his match statistics and his events, and
 * implements Serializable so it can be passed whole in an Intent or Bundle.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import java.io.Serializable

/**
 * A football player of a lineup, with his statistics of the match (player_detail) and his events.
 */
data class PlayerMsg(
    var player_name: String? = null,
    var number: String? = null,
    var player_info: Info? = null,
    var player_detail: Detail? = null,
    var event: MutableList<LineupEventBean>? = null,
    var isHightestScore: Boolean = false
) : Serializable {
    /**
     * The nested classes are Serializable too, because Java serialization fails on any
     * non-serializable object reachable from the one being written.
     */
    data class Info(var position: String? = null, var player_logo: String? = null) : Serializable

    /**
     * Every figure stays the string that was sent, null when absent.
     */
    data class Detail(
        var rating: String? = null,
        var playing_time: String? = null,
        var shots: String? = null,
        var shots_target: String? = null,
        var key_pass: String? = null,
        var dribbles_won: String? = null,
        var total_pass: String? = null,
        var accurate_pass: String? = null,
        var tackles: String? = null,
        var interception: String? = null,
        var clearances: String? = null,
        var shots_blocked: String? = null,
        var offsides_provoked: String? = null,
        var aerial_won: String? = null,
        var touches: String? = null
    ) : Serializable
}
