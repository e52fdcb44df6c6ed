/*
 * Custom message bean carrying away and home support counts, both nullable.
 */
package com.evrobex.mitebex.utils

class TeamSupportChanged :BaseCustemMsgBean() {
    var awaySupportNum: Int? = null
    var homeSupportNum: Int? = null
}
