package com.evrobex.mitebex.model

/**
 * A past chat message of a live room; msgTime in milliseconds.
 */
data class ChatHistoryBean(
    var msgSeq: String? = null,
    var userId: String? = null,
    var nickName: String? = null,
    var avatar: String? = null,
    var userLevel: Int? = null,
    var text: String? = null,
    var msgTime: Long? = null
)
