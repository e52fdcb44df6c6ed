/*
 * Holds a nullable list of odds strings and a nullable Recommend.
 */
package com.evrobex.mitebex.model

data class BetData(
    val odds: MutableList<String>?,
    val recommend: Recommend?,
)
