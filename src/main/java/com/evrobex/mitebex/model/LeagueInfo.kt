/*
 * Parcels a LeagueInfo by hand. writeToParcel and createFromParcel must handle leagueId,
 * leagueType, rule and year in the same order, so a change to one needs the same change to the
 * other.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The league a team plays in, with its seasons (year) and rules.
 */
data class LeagueInfo(
    var leagueId: String? = null,
    var leagueType: Int? = null,
    var rule: String? = null,
    var year: List<String>? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(leagueId)
        // writeValue keeps a null leagueType, which writeInt could not; readValue(null) returns it
        // as an Int or null.
        parcel.writeValue(leagueType)
        parcel.writeString(rule)
        // A null year list is written as null, and createStringArrayList gives null back for it.
        parcel.writeStringList(year)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LeagueInfo> {
        override fun createFromParcel(parcel: Parcel): LeagueInfo = LeagueInfo(
            parcel.readString(), parcel.readValue(null) as Int?, parcel.readString(), parcel.createStringArrayList()
        )

        override fun newArray(size: Int): Array<LeagueInfo?> = arrayOfNulls(size)
    }
}
