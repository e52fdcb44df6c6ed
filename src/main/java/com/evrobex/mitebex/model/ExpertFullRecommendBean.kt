package com.evrobex.mitebex.model

/**
 * A tip with all that its detail page shows: the match and its state, the odds and the side taken.
 */
class ExpertFullRecommendBean : ExpertRecommendBean() {
    var matchId: Long? = null
    var matchState: Int? = null
    var homeScore: Int? = null
    var awayScore: Int? = null
    var homeLogo: String? = null
    var awayLogo: String? = null
    var playType: Int? = null
    var oddsOther: List<String>? = null
    var choseSide: Int? = null
    var choseSideTrue: Int? = null
    var analysisReason: String? = null
    @set:com.alibaba.fastjson.annotation.JSONField(name = "isShow")
    var isShow: Int? = null
}
