/*
 * Custom message bean holding a user's prediction content, title and identity.
 */
package com.evrobex.mitebex.utils

class UserPrediction :BaseCustemMsgBean() {
    var content: String? = null
    var nickName: String? = null
    var title: String? = null
    var userId: String? = null
}
