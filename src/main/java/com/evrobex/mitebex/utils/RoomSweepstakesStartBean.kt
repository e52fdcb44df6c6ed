/*
 * Custom message bean carrying a room id and its draw's start and end times.
 */
package com.evrobex.mitebex.utils

class RoomSweepstakesStartBean :BaseCustemMsgBean() {
    var endTime: Long? = null
    var roomId: Long? = null
    var startTime: Long? = null
}
