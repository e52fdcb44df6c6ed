package com.evrobex.mitebex.model

/**
 * The user's profile as the server holds it.
 */
data class UserProfileBean(
    var nickname: String? = null,
    var user_img: String? = null,
    var signature: String? = null,
    var gender: Int? = null,
    var level: Int? = null,
    var status: Int = 0,
    var mobile: String? = null,
    var isAdmin: Boolean? = null
)
