package com.evrobex.mitebex.model

import java.io.Serializable

/**
 * A category of system messages with its unread count and latest message.
 */
data class SystemMessageCategoryBean(
    var id: Long = 0,
    var displayName: String? = null,
    var img: String? = null,
    var unreadCount: Int = 0,
    var latestMessage: SystemMessageBean? = null
) : Serializable
