package com.evrobex.mitebex.model

/**
 * A question to predict on: its options with their rates, when it closes (offTime, seconds),
 * the option the user took (optionNum) and the outcome (yesNum 0 open, -1 void).
 */
data class ProphesyListBeanItem(
    var id: Long? = null,
    var title: String? = null,
    var optionType: Int? = null,
    var optionData: List<Option>? = null,
    var offTime: Long? = null,
    var optionNum: Int? = null,
    var yesNum: Int? = null
) {
    data class Option(var num: Int? = null, var content: String? = null, var rate: String? = null)
}
