/*
 * Event holding only a logId, so equality compares that single Long.
 */
package com.evrobex.mitebex.model

data class GotRedPacketEvent(
    val logId: Long
)
