/*
 * Serializable room record whose read-only fields are all nullable, so every use needs a null
 * check.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class RoomInfoBean(
    val heat: Int?,
    val league: String?,
    val leagueBackgroundColor:Int?,
    val live_type_id: Long?,
    val match_id: Long?,
    val nickname: String?,
    val room_id: Long?,
    val room_img: String?,
    val screenshot_url: String?,
    val showRedEnvelope:String?,
    val status: Int?,
    val system_room:Int?,
    val tagCategory:Int?,
    val title: String?,
    val uid: Long?,
    val user_img: String?
) : Serializable
