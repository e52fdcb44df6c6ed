/*
 * Serializable user entry with nickname, image, level and room status, all nullable.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class SubscriptionUserBean(
    val nickname: String?,
    val roomStatus: Int?,
    val uid: Long?,
    val userImg: String?,
    val userLevel: Int?
) : Serializable
