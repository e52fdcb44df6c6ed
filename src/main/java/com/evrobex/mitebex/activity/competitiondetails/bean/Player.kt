/*
 * Parcels one team's best player of a category: writeToParcel writes the five strings in
 * declaration order and createFromParcel hands them to the constructor in that order, so both must
 * change together.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The best player of one team in one category of a basketball match (quantity is the figure).
 */
data class Player(
    var playerChs: String? = null,
    var playerLogo: String? = null,
    var playNumber: String? = null,
    var position: String? = null,
    var quantity: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(playerChs)
        parcel.writeString(playerLogo)
        parcel.writeString(playNumber)
        parcel.writeString(position)
        parcel.writeString(quantity)
    }

    override fun describeContents(): Int = 0

    /**
     * The companion is named CREATOR because Android looks up a static field of that name to
     * rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<Player> {
        override fun createFromParcel(parcel: Parcel): Player = Player(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int): Array<Player?> = arrayOfNulls(size)
    }
}
