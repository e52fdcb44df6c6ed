package com.evrobex.mitebex.activity.competitiondetails.bean

/**
 * Live data of a football match: statistics (home/away pairs), videos and events.
 */
data class FbMatchBean(
    var technic: Technic? = null,
    var video: List<VideoMsg>? = null,
    var event: List<Event>? = null
) {
    data class Technic(
        var corner: Team? = null,
        var yellow_card: Team? = null,
        var red_card: Team? = null,
        var attack: Team? = null,
        var attack_danger: Team? = null,
        var shoot: Team? = null,
        var shoot_no: Team? = null,
        var ball_rate: Team? = null
    )
}
