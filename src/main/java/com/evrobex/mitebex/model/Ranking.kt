/*
 * Parcels a Ranking by hand. It writes the six fields in declaration order and reads them back in
 * that order through the constructor, so the two sides must change together.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A team in the FIFA or UEFA ranking; lift is how many places it rose (negative: fell).
 */
data class Ranking(
    var ranking: String? = null,
    var logo: String? = null,
    var nameChs: String = "",
    var nameEn: String? = null,
    var points: String? = null,
    var lift: Int = 0
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ranking)
        parcel.writeString(logo)
        // nameChs cannot be null, so on reading, orEmpty turns a null string into an empty one.
        parcel.writeString(nameChs)
        parcel.writeString(nameEn)
        parcel.writeString(points)
        // lift travels as a plain int, so a fall of three places is written as -3 and read back as
        // -3.
        parcel.writeInt(lift)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Ranking> {
        override fun createFromParcel(parcel: Parcel): Ranking = Ranking(
            parcel.readString(), parcel.readString(), parcel.readString().orEmpty(), parcel.readString(),
            parcel.readString(), parcel.readInt()
        )

        override fun newArray(size: Int): Array<Ranking?> = arrayOfNulls(size)
    }
}
