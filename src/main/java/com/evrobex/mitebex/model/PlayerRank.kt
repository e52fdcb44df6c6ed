/*
 * Holds one player's ranking statistics as strings and lets Android components pass them inside a
 * Parcel. writeToParcel writes the eleven fields in declaration order. CREATOR rebuilds an
 * instance through the Parcel constructor, which reads the fields back in that same order.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class PlayerRank(
    val assist: String,
    val goals: String,
    val keyPass: String,
    val pass: String,
    val playerId: String,
    val playerLogo: String,
    val playerName: String,
    val red: String,
    val shots: String,
    val teamLogo: String,
    val yellow: String
) : Parcelable {
    /**
     * Each readString() is asserted non-null, so a parcel that holds a null string throws
     * NullPointerException here.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    /**
     * The write order must match the constructor's read order; if either side is reordered, values
     * shift into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(assist)
        parcel.writeString(goals)
        parcel.writeString(keyPass)
        parcel.writeString(pass)
        parcel.writeString(playerId)
        parcel.writeString(playerLogo)
        parcel.writeString(playerName)
        parcel.writeString(red)
        parcel.writeString(shots)
        parcel.writeString(teamLogo)
        parcel.writeString(yellow)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PlayerRank> {
        override fun createFromParcel(parcel: Parcel): PlayerRank {
            return PlayerRank(parcel)
        }

        override fun newArray(size: Int): Array<PlayerRank?> {
            return arrayOfNulls(size)
        }
    }
}
