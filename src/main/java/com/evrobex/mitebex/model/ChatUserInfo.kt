/*
 * Serializable chat user fields, all nullable; only uid and followed can be reassigned.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class ChatUserInfo(
    var uid: Long?,
    val roomId: Long?,
    val anchorName: String?,
    val anchorAvatar: String?,
    val tagCategory: Int?,
    var followed: Boolean?
) : Serializable
