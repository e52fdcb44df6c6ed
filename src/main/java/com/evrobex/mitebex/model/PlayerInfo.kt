package com.evrobex.mitebex.model

/**
 * A player's card on his detail page.
 */
data class PlayerInfo(
    var nameChs: String? = null,
    var nameEn: String? = null,
    var playerLogo: String? = null,
    var position: String? = null,
    var number: String? = null,
    var birthday: String? = null,
    var height: String? = null,
    var weight: String? = null,
    var salary: String? = null
)
