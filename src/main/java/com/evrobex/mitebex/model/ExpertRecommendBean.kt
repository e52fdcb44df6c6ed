package com.evrobex.mitebex.model

import java.io.Serializable

/**
 * A tip of an expert on a match (matchType 1 football, 2 basketball). checkType tells how it is
 * unlocked (1 open, 2 by following, 3 by a key, 4 by paying money); result 2 hit, 1 half hit,
 * -1 stake back. gtime and createTime are in seconds.
 */
open class ExpertRecommendBean : Serializable {
    var _id: String? = null
    var uid: String? = null
    var avatar: String? = null
    var nickname: String? = null
    var weekWinrate: Int? = null
    var nowWin: Int? = null
    var matchType: Int? = null
    var title: String? = null
    var playTypeStr: String? = null
    var league: String? = null
    var gtime: Long? = null
    var createTime: Long? = null
    var homeName: String? = null
    var awayName: String? = null
    var checkType: Int? = null
    var money: Int? = null
    var result: Int? = null
    var remark: String? = null
}
