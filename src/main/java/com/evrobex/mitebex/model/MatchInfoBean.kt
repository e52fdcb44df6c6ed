/*
 * Holds one match's league name, numeric id, name, type and time as a Serializable value.
 */
package com.evrobex.mitebex.model

import java.io.Serializable

data class MatchInfoBean(
        val leagueName: String?,
        val matchId: Long?, //编号
        val matchName: String?,
        val matchType: Int?,
        val time: Long?,
): Serializable
