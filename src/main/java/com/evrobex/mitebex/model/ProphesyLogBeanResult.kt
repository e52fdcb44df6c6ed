package com.evrobex.mitebex.model

/**
 * One page of predictions; next_page_url is null on the last page.
 */
data class ProphesyLogBeanResult(val data: Page? = null) : BaseResult() {
    data class Page(var data: MutableList<ProphesyLog>? = null, var next_page_url: String? = null)
}
