package com.evrobex.mitebex.widgets.player

/**
 * The danmaku (barrage) was switched on or off; fromUser when the user tapped the switch.
 */
data class BarrageSwitchEvent(val selected: Boolean, val fromUser: Boolean)
