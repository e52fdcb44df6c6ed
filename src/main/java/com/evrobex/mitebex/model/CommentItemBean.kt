package com.evrobex.mitebex.model

/**
 * A comment on a video; isZan 1 when the user liked it, createdAt in seconds.
 */
data class CommentItemBean(
    var id: String? = null,
    var uid: String? = null,
    var nickName: String? = null,
    var avatar: String? = null,
    var level: Int? = null,
    var content: String? = null,
    var createdAt: String? = null,
    var isZan: Int? = null,
    var zanNum: Int = 0
)
