/*
 * Plain data row keyed by uid; diamonds is a nullable String.
 */
package com.evrobex.mitebex.model

data class GiftRankBeanItem(
    val diamonds: String?,
    val nickname: String?,
    val uid: Long,
    val userImg: String?,
    val userLevel: Int
)
