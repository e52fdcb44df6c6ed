package com.evrobex.mitebex.model

import java.io.Serializable

/**
 * The live room that shows a match: its id and the anchor's avatar.
 */
data class MatchIdBean(var room_id: Long? = null, var user_img: String? = null) : Serializable
