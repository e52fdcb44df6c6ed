package com.evrobex.mitebex.model

/**
 * A basketball league's best players by points, assists, rebounds and shots.
 */
data class BestPlayerBkBean(
    var scoreRank: MutableList<BestBkRank>? = null,
    var attackRank: MutableList<BestBkRank>? = null,
    var boardRank: MutableList<BestBkRank>? = null,
    var shootRank: MutableList<BestBkRank>? = null
)
