package com.evrobex.mitebex.activity.competitiondetails.bean

/**
 * Analysis of a basketball match, laid out as the football one (AnalysisBean).
 */
data class KbAnalysisBean(
    var integralRanking: AnalysisBean.Rank? = null,
    var v_history: AnalysisBean.History? = null,
    var h_history: AnalysisBean.History? = null,
    var a_history: AnalysisBean.History? = null,
    var game_future: AnalysisBean.Future? = null
)
