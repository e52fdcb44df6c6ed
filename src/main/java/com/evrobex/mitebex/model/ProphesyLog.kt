package com.evrobex.mitebex.model

/**
 * A prediction the user made: the option, its rate, the points staked and won (getPoint), and the
 * result (0 open, 1 won, -1 lost, 2 void).
 */
data class ProphesyLog(
    var awayName: String? = null,
    var content: String? = null,
    var created_at: Long? = null,
    var getPoint: Int? = null,
    var homeName: String? = null,
    var optionContent: String? = null,
    var optionRate: String? = null,
    var point: Int? = null,
    var result: Int? = null,
    var title: String? = null,
    var uid: String? = null
)
