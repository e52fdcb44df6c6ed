package com.evrobex.mitebex.model

/**
 * A match an anchor has booked; matchState 0 means not started, room.status 1 that he is live.
 */
data class AnchorMatchBannerBeanItem(
    var matchId: Long? = null,
    var matchType: Int? = null,
    var matchState: Int? = null,
    var gtime: Long? = null,
    var leagueChs: String? = null,
    var homeChs: String? = null,
    var homeLogo: String? = null,
    var awayChs: String? = null,
    var awayLogo: String? = null,
    var room: RoomState? = null
) {
    data class RoomState(var status: Int? = null)
}
