package com.evrobex.mitebex.model

/**
 * A prediction a user published in the room.
 */
data class RankingReleaseLogBean(
    var nickname: String? = null,
    var level: Int? = null,
    var title: String? = null,
    var optionContent: String? = null
)
