package com.evrobex.mitebex.model

/**
 * A topic of a live room with its author, images and likes (isAgree 1 when the user liked it);
 * deployDate in seconds.
 */
class RoomTopicDetailBean {
    var nickname: String? = null
    var userImg: String? = null
    var title: String? = null
    var content: String? = null
    var images: List<String> = emptyList()
    var deployDate: Long? = null
    var agreeCount: Int? = null
    var isAgree: Int? = null
}
