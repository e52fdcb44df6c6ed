/*
 * Data class pairing a non-null Long id with a non-null Int count.
 */
package com.evrobex.mitebex.model

data class CircleReadCountEvent(val id: Long, val count: Int)
