package com.evrobex.mitebex.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One group of a cup with its table.
 */
@Parcelize
data class HomeDataCupBeanItem(
    var group: String? = null,
    var name: String? = null,
    var lists: MutableList<ScoreBean> = mutableListOf()
) : Parcelable
