/*
 * Immutable value carrying one integer state, and equality compares that state.
 */
package com.evrobex.mitebex.model

data class ScreenShootEvent(
    val state: Int
)
