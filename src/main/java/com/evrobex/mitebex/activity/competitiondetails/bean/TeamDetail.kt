/*
 * Parcelable set of nullable strings, with fields mirrored under an a_ prefix and an h_ prefix;
 * nothing is parsed into numbers, so values stay exactly as received.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TeamDetail(
    val a_winrate: String?,
    val h_winrate: String?,
    val a_de: String?,
    val a_fu: String?,
    val a_jif: String?,
    val a_paim: String?,
    val a_ping: String?,
    val a_sheng: String?,
    val a_shi: String?,
    val h_de: String?,
    val h_fu: String?,
    val h_jif: String?,
    val h_paim: String?,
    val h_ping: String?,
    val h_sheng: String?,
    val h_shi: String?
) : Parcelable
