package com.evrobex.mitebex.model

/**
 * One page of an anchor's tips; next_page_url is empty on the last page.
 */
data class AnchorHitRateListBeanResult(val data: Page? = null) : BaseResult() {
    data class Page(
        var data: MutableList<AnchorHitRateListBeanItem>? = null,
        var next_page_url: String? = null
    )
}
