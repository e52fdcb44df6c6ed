/*
 * Parcelable pair of nullable away and home strings.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Team(val away: String?,val home: String?) : Parcelable
