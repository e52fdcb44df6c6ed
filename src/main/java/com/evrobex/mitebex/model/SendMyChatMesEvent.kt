/*
 * Immutable pair of a nullable room id and non-null message text.
 */
package com.evrobex.mitebex.model

data class SendMyChatMesEvent(
    val roomId: String?,
    val text: String
)
