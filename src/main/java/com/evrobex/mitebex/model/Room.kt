/*
 * Holder of three nullable strings, including the match id; unlike RoomInfoBean, it is not
 * Serializable.
 */
package com.evrobex.mitebex.model

data class Room(val room_id: String?, val user_img: String?, val matchId:String?)
