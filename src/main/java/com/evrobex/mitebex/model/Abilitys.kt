/*
 * Holds six nullable integer point values as one immutable data class.
 */
package com.evrobex.mitebex.model

data class Abilitys(
        val pointDef: Int?,
        val pointDri: Int?,
        val pointPac: Int?,
        val pointPas: Int?,
        val pointPhy: Int?,
        val pointSho: Int?
)
