/*
 * Groups a mutable list of FilterMatchBean under one letter string, both defaulting to empty.
 */
package com.evrobex.mitebex.model

data class MatchSetAdapterBean(
        var leagueLetter: String = "",
        var data: MutableList<MatchScoreBean.FilterMatchBean> = mutableListOf()
)
