/*
 * Custom message bean describing a red envelope offered in a room: sender, ids, title, type and
 * end time.
 */
package com.evrobex.mitebex.utils

class GiveRedEnvelopesOnRoomNotify : BaseCustemMsgBean() {
    var nickname: String? = null
    var endTime: Long? = null
    var userImg: String? = null
    var redEnvelopesId: Long? = null
    var userLevel: Int? = null
    var roomId: Long? = null
    var title: String? = null
    var type: Int? = null
    var uid: Long? = null
}
