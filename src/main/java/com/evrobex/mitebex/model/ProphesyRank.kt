package com.evrobex.mitebex.model

/**
 * A user in the ranking of predictions, with the points he won.
 */
data class ProphesyRank(
    var uid: String? = null,
    var nickname: String? = null,
    var avatar: String? = null,
    var ponitIncome: String? = null
)
