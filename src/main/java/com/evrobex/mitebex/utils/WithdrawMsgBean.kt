/*
 * Custom message bean identifying a message by sequence, time, text and user.
 */
package com.evrobex.mitebex.utils

class WithdrawMsgBean : BaseCustemMsgBean() {
    var msgSeq: String? =null
    var msgTime: String? = null
    var text: String? = null
    var userId: String? = null
}
