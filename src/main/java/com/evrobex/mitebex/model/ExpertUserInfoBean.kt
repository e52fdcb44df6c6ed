package com.evrobex.mitebex.model

import java.io.Serializable

/**
 * An expert: who he is, his record (week win rate, current streak, last ten results, near middle
 * high) and how many tips, posts and replies he has.
 */
class ExpertUserInfoBean : Serializable {
    var uid: Long? = null
    var nickname: String? = null
    var avatar: String? = null
    var level: Int? = null
    var weekWinrate: Int? = null
    var nowWin: Int? = null
    var followed: Int? = null
    var tenResult: MutableList<Int>? = null
    var nearMiddleHigh: NearMiddleHighBean? = null
    @JvmField
    var recommendCount: Int? = null
    @JvmField
    var pubCount: Int? = null
    @JvmField
    var replyCount: Int? = null

    fun getRecommendCount(): Int? = recommendCount

    fun getPubCount(): Int? = pubCount

    fun getReplyCount(): Int? = replyCount
}
