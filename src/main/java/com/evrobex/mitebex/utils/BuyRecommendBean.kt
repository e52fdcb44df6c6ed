/*
 * Custom message bean holding the anchor's and the user's nicknames, both nullable.
 */
package com.evrobex.mitebex.utils

class BuyRecommendBean :BaseCustemMsgBean() {
    var anchorNickName: String? = null
    var userNickName: String? = null
}
