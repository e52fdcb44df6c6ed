/*
 * Custom message bean pairing a numeric user id with its status.
 */
package com.evrobex.mitebex.utils

class UserStatusChangedBean :BaseCustemMsgBean() {
    var status: Int? = null
    var userId: Long? = null
}
