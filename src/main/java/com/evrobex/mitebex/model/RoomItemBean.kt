/*
 * Serializable grouping of a match id with a nullable, mutable list of rooms.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class RoomItemBean(val matchId : Long?,val rooms:MutableList<RoomInfoBean>?) : Serializable
