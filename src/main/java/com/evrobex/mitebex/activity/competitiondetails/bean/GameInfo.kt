/*
 * Holds a basketball match's quarter, overtime and total scores for both sides as nullable
 * strings, and parcels them as one string array.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The game_info part of a basketball match's data: quarter, overtime and total scores of each
 * side, and the total / half-time points and spreads that BkSituationView shows.
 */
data class GameInfo(
    val home1: String? = null,
    val home2: String? = null,
    val home3: String? = null,
    val home4: String? = null,
    val homeOT1: String? = null,
    val homeOT2: String? = null,
    val homeOT3: String? = null,
    val homeScore: String? = null,
    val away1: String? = null,
    val away2: String? = null,
    val away3: String? = null,
    val away4: String? = null,
    val awayOT1: String? = null,
    val awayOT2: String? = null,
    val awayOT3: String? = null,
    val awayScore: String? = null,
    val allScore: String? = null,
    val halfScore: String? = null,
    val allScorePoor: String? = null,
    val halfScorePoor: String? = null
) : Parcelable {
    /**
     * All twenty fields go out as one array in declaration order; null entries are kept, so
     * createFromParcel can rebuild the object by index.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeStringArray(arrayOf(home1, home2, home3, home4, homeOT1, homeOT2, homeOT3, homeScore, away1, away2, away3, away4, awayOT1, awayOT2, awayOT3, awayScore, allScore, halfScore, allScorePoor, halfScorePoor))

    override fun describeContents(): Int = 0

    /**
     * Kotlin exposes this companion as the static CREATOR field that Android looks up when
     * unparceling.
     */
    companion object CREATOR : Parcelable.Creator<GameInfo> {
        /**
         * Indexes follow declaration order: v[7] is homeScore, v[15] is awayScore, and v[16] to
         * v[19] are the totals and spreads, so both lists must change together.
         */
        override fun createFromParcel(parcel: Parcel): GameInfo = parcel.createStringArray()!!.let { v -> GameInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19]) }

        override fun newArray(size: Int): Array<GameInfo?> = arrayOfNulls(size)
    }
}
