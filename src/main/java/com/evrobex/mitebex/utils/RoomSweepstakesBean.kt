/*
 * Custom message bean naming a prize, its winner's nickname and the room.
 */
package com.evrobex.mitebex.utils

class RoomSweepstakesBean :BaseCustemMsgBean() {
    var prizeName: String? = null
    var nickname: String? = null
    var roomId: Long? = null
}
