package com.evrobex.mitebex.model

import java.io.Serializable

/**
 * A feedback of the user and its handling (processResult); times in seconds.
 */
data class FeedbackBean(
    var id: Long? = null,
    var categoryName: String? = null,
    var content: String? = null,
    var images: MutableList<String>? = null,
    var createTime: Long? = null,
    var processResult: Int? = null,
    var processTime: Long? = null,
    var replyContent: String? = null
) : Serializable
