/*
 * Groups prediction items, rule settings, a points message and user points, all nullable.
 */
package com.evrobex.mitebex.model

data class ProphesyListBean(
    val givePointsMsg: String?,
    val predictLists: List<ProphesyListBeanItem>?,
    val ruleConf: RuleConf?,
    val userPoints: Int?
)
