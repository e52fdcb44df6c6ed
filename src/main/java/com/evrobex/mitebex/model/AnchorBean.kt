/*
 * Carries nullable profile and room fields for one anchor as an immutable data class.
 */
package com.evrobex.mitebex.model

data class AnchorBean(
    val nickName: String?,
    val avatar: String?,
    val roomId: Long?,
    val userId: Long?,
    val followCount: String?,
    val roomStatus: Int?,

    )
