/*
 * Holds a single tab index, sent when that tab is clicked again.
 */
package com.evrobex.mitebex.model

data class MainTabClickAgain(
    val index: Int
)
