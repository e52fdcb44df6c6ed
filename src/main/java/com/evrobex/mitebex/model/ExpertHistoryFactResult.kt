package com.evrobex.mitebex.model

/**
 * One page of an expert's past tips, and how many there are.
 */
data class ExpertHistoryFactResult(val data: Page? = null) : BaseResult() {
    data class Page(var total: Int? = null, var data: MutableList<ExpertRecommendBean>? = null)
}
