package com.evrobex.mitebex.model

/**
 * A reply to a topic of a live room; isAgree 1 when the user liked it.
 */
data class RoomTopicReplyBean(
    var agreeCount: Int? = null,
    var content: String? = null,
    var isAgree: Int? = null,
    var nickname: String? = null,
    var replyDate: Long? = null,
    var replyId: Long? = null,
    var uid: String? = null,
    var userImg: String? = null
)
