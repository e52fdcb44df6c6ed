package com.evrobex.mitebex.model

/**
 * The categories of a feedback or a report.
 */
data class GetCategoryResult(val data: MutableList<CategoryBean>? = null) : BaseResult() {
    data class CategoryBean(var id: Long = 0, var name: String = "")
}
