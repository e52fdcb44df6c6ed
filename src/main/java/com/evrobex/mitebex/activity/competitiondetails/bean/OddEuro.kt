package com.evrobex.mitebex.activity.competitiondetails.bean

import java.io.Serializable

/**
 * information: 欧盘指数
 */


data class OddEuro(
    val away: String?,
    val change_time: String?,
    val ping: String?,
    val rate: String?,
    val home: String?
) : Serializable
