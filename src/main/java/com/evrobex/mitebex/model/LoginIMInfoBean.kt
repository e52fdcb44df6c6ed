package com.evrobex.mitebex.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the chat needs to log in: the app id, the user and his signature, and the group of the
 * scores room.
 */
@Parcelize
data class LoginIMInfoBean(
    var sdkAppID: Int? = null,
    var userId: String = "",
    var userSig: String? = null,
    var scoreRoomId: String? = null
) : Parcelable {
    /** Whether it holds all that a login needs, and so is worth keeping. */
    fun isSatisfactory(): Boolean = sdkAppID != null && userId.isNotEmpty() && !userSig.isNullOrEmpty()
}
