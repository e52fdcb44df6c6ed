/*
 * Parcels the home and away backer counts so they can pass between screens.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * How many users back the home and the away team of a match.
 */
data class TeamSupport(var home: Int? = null, var away: Int? = null) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue keeps a null count, which writeInt could not; createFromParcel reads home
        // then away, as written here.
        parcel.writeValue(home)
        parcel.writeValue(away)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TeamSupport> {
        override fun createFromParcel(parcel: Parcel): TeamSupport =
            TeamSupport(parcel.readValue(null) as Int?, parcel.readValue(null) as Int?)

        override fun newArray(size: Int): Array<TeamSupport?> = arrayOfNulls(size)
    }
}
