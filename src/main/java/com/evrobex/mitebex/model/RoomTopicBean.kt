package com.evrobex.mitebex.model

import java.io.Serializable

/**
 * A topic of a live room.
 */
data class RoomTopicBean(var tid: Long? = null, var title: String? = null) : Serializable
