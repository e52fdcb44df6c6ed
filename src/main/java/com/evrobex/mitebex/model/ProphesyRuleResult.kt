package com.evrobex.mitebex.model

/**
 * The rules page of predictions.
 */
data class ProphesyRuleResult(val data: ProphesyRule? = null) : BaseResult() {
    data class ProphesyRule(var rule: String? = null)
}
