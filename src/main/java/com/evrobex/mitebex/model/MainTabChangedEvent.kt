/*
 * Holds a tab switch as a pair of indices, from and to.
 */
package com.evrobex.mitebex.model

data class MainTabChangedEvent(
    val fromIndex: Int,
    val toIndex: Int
)
