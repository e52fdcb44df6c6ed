package com.evrobex.mitebex.model

/**
 * The tags that sort the live rooms on the home page.
 */
data class RoomTagsResult(val data: List<Tag>? = null) : BaseResult() {
    class Tag {
        var tag_id: Long = 0
        var name: String? = null
    }
}
