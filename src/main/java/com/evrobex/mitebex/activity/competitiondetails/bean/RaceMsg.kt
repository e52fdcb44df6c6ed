/*
 * Parcelable value of match text fields; each one is nullable and kept as given.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class RaceMsg(
    val a_name: String?,
    val date: String?,
    val day: String?,
    val h_name: String?,
    val union: String?
) : Parcelable
