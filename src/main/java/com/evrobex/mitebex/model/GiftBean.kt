package com.evrobex.mitebex.model

/**
 * A gift that can be sent in a live room: price in diamonds, images, and how it shows
 * (giftLevel 2 plays full screen, priority 1 jumps the queue, backgroundColor of its bar).
 */
data class GiftBean(
    val id: Long = 0,
    val name: String? = null,
    val price: Int? = null,
    val staticImg: String? = null,
    val dynamicImg: String? = null,
    val giftLevel: Int? = null,
    val backgroundColor: Int? = null,
    val priority: Int? = null
)
