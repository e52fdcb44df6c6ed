/*
 * Custom message bean recording a gift: id, count, room and the sender's details.
 */
package com.evrobex.mitebex.utils

class userGiftGivingBean :BaseCustemMsgBean() {
    var giftId: Long? = null
    var giftNum: Int? = null
    var nickname: String? = null
    var roomId: Long? = null
    var uid: String? = null
    var userImg: String? = null
    var userLevel: Int? = null
}
