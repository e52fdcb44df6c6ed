/*
 * Custom message bean giving a user's status, room and forbidden end time.
 */
package com.evrobex.mitebex.utils

class UserForbiddenStatusBean :BaseCustemMsgBean() {
    var forbiddenEndTime: Long? = null
    var roomId: Long? = null
    var status: Int? = null
    var userId: String? = null
}
