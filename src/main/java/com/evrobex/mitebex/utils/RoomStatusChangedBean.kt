/*
 * Custom message bean pairing a room id with its new status.
 */
package com.evrobex.mitebex.utils

class RoomStatusChangedBean :BaseCustemMsgBean() {
    var roomId: Long? = null
    var status: Int? = null
}
