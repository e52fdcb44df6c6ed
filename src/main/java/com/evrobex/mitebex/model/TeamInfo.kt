/*
 * A team's profile that can travel between Android components in a Parcel. writeToParcel writes
 * the ten fields in declaration order, and CREATOR rebuilds a TeamInfo by reading them back in
 * that same order.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A team: names, logo, city, ground, coach, founding date, joining year and introduction.
 */
data class TeamInfo(
    var teamId: Int? = null,
    var teamLogo: String? = null,
    var nameChs: String? = null,
    var nameEn: String? = null,
    var areaCn: String? = null,
    var gymCn: String? = null,
    var coachCn: String? = null,
    var foundingDate: String? = null,
    var joinYear: String? = null,
    var intro: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue is used for the nullable Int so that a missing teamId survives the trip;
        // createFromParcel reads it back with readValue and casts it to Int?.
        parcel.writeValue(teamId)
        parcel.writeString(teamLogo)
        parcel.writeString(nameChs)
        parcel.writeString(nameEn)
        parcel.writeString(areaCn)
        parcel.writeString(gymCn)
        parcel.writeString(coachCn)
        parcel.writeString(foundingDate)
        parcel.writeString(joinYear)
        parcel.writeString(intro)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TeamInfo> {
        /**
         * The reads must follow the order of the writes exactly, because a Parcel holds no field
         * names. If two writes are swapped, the strings land silently in the wrong fields.
         */
        override fun createFromParcel(parcel: Parcel): TeamInfo = TeamInfo(
            parcel.readValue(null) as Int?, parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString()
        )

        /**
         * Returns an array of the requested size, with every slot null.
         */
        override fun newArray(size: Int): Array<TeamInfo?> = arrayOfNulls(size)
    }
}
