package com.evrobex.mitebex.model

/**
 * A piece of information on a match: news (type 1, content and image) or an expert's view
 * (type 2, with his room).
 */
data class Information(
    var type: Int? = null,
    var createdAt: Long? = null,
    var content: String? = null,
    var image: String? = null,
    var avatar: String? = null,
    var nickname: String? = null,
    var label: String? = null,
    var weekWinrate: Int? = null,
    var title: String? = null,
    var roomId: String? = null
)
