package com.evrobex.mitebex.model

/**
 * The rules of predicting: the least points a play takes and the amounts offered.
 */
data class RuleConf(var minPoints: Int? = null, var pointsConf: List<String>? = null)
