package com.evrobex.mitebex.model

/**
 * A gift to play full screen in the live room.
 */
data class PlayFullScreenGift(val gift: ExGiftBean)
