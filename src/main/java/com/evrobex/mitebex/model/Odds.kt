package com.evrobex.mitebex.model

/**
 * @Description 赔率
 */
data class Odds(
        val betD: BetData?,
        val betY: BetData?,
        val d: BetData?,
        val y: BetData?,
)
