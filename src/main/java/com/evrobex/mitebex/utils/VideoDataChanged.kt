/*
 * Open custom message bean describing two sides' names and images, plus ids.
 */
package com.evrobex.mitebex.utils

open class VideoDataChanged :BaseCustemMsgBean() {
    var aimg: String? = null
    var aname: String? = null
    var bimg: String? = null
    var bname: String? = null
    var id: Long? = null
    var matchId: Long? = null
}
