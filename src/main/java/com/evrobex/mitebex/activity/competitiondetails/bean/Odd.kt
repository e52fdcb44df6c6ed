package com.evrobex.mitebex.activity.competitiondetails.bean

import java.io.Serializable

/**
 * information: this is 让球指数
 */

data class Odd(
    val away: String?,
    val change_time: String?,
    val handcp: String?,
    val home: String?
) : Serializable
