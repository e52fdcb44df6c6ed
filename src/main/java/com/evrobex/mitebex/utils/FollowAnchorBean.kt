/*
 * Custom message bean with a nullable string payload and user level.
 */
package com.evrobex.mitebex.utils

class FollowAnchorBean :BaseCustemMsgBean() {
    var data: String? = null
    var userLevel :Int? = null
}
