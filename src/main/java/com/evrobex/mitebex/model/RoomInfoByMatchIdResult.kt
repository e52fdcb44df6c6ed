/*
 * Result type whose data is a nullable, mutable list of RoomItemBean groupings.
 */
package com.evrobex.mitebex.model

data class RoomInfoByMatchIdResult(val data : MutableList<RoomItemBean>?) : BaseResult()
