/*
 * Serializable data holder for a community user's nickname, id, image and level.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class CommunityUserInfoBean(
    val nickname: String?,
    val uid: Long,
    val userImg: String?,
    val userLevel: Int
) : Serializable
