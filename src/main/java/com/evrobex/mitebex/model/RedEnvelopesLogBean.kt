/*
 * Serializable log entry; the two getters scale endDate and msgTime by 1000, treating null as 0.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class RedEnvelopesLogBean(
    val endDate: Long?,
    val id: Long?,
    val isReceived: Int?,
    val title: String?,
    val type: Int?,
    val userInfo: CommunityUserInfoBean?,
    val msgTime: Long?
):Serializable{

    val endTimeMill: Long get() {
        return (((endDate ?:0) * 1000))
    }

    /**
     * The start value comes from msgTime, not endDate; for example, 90 gives 90000.
     */
    val startTimeMill: Long get() {
        return (((msgTime ?:0) * 1000))
    }
}
