package com.evrobex.mitebex.widgets.player

/**
 * The broadcast a room's chat group sends when a user enters; the player only checks that it came.
 */
class RealTimeRecvBroadcastBean
