package com.evrobex.mitebex.model

/**
 * An anchor's record of tips: this week, this month, the current streak, and the last ten results.
 */
data class AnchorHitRateBeanResult(val data: AnchorHitRateBean? = null) : BaseResult() {
    class AnchorHitRateBean {
        var weekRecord = Record("", "")
        var monthRecord = Record("", "")
        var nowRecord = Record("", "")
        var tenResult: MutableList<Int>? = null
    }
}
