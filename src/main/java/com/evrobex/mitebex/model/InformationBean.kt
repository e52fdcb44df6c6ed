package com.evrobex.mitebex.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What is known about a match: experts' tips on it and the points for and against each team.
 */
@Parcelize
data class InformationBean(
    var recommend: MutableList<RecommendBean>? = null,
    var qingbao: Qingbao? = null
) : Parcelable {
    @Parcelize
    data class Qingbao(
        var homeAdvantage: MutableList<String>? = null,
        var homeDisadvantage: MutableList<String>? = null,
        var awayAdvantage: MutableList<String>? = null,
        var awayDisadvantage: MutableList<String>? = null,
        var neutral: MutableList<String>? = null
    ) : Parcelable
}
