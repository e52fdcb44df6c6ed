package com.evrobex.mitebex.widgets.player

import app.live.util.ChatImManager

/** What the player hears from the room's chat group while it is in full screen. */
interface RoomMessageListener : ChatImManager.ImMessageListener {
    fun onSendMsg(arrivalBean: GroupArrivalBean?)

    fun onEnterRoom(realTimeRecvBroadcastBean: RealTimeRecvBroadcastBean?)
}
