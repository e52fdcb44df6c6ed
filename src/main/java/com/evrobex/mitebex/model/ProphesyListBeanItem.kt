package com.evrobex.mitebex.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A question to predict on: its options with their rates, when it closes (offTime, seconds),
 * the option the user took (optionNum) and the outcome (yesNum 0 open, -1 void).
 */
@Parcelize
data class ProphesyListBeanItem(
    var id: Long? = null,
    var title: String? = null,
    var optionType: Int? = null,
    var optionData: List<Option>? = null,
    var offTime: Long? = null,
    var optionNum: Int? = null,
    var yesNum: Int? = null
) : Parcelable {
    @Parcelize
    data class Option(var num: Int? = null, var content: String? = null, var rate: String? = null) : Parcelable
}
