/*
 * Holds one team's row of nullable string fields and lets it pass between Android components as a
 * Parcelable. writeToParcel writes the thirteen fields in declaration order, and
 * CREATOR.createFromParcel reads them back in that same order into the constructor. Both lists
 * must therefore change together whenever a field is added, removed or moved.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class ScoreBean(
    val de: String?,
    val fen: String?,
    val fu: String?,
    val ping: String?,
    val ranking: String?,
    val sai: String?,
    var scoreColor: String?,
    val scoreTitle: String?,
    val sheng: String?,
    val shi: String?,
    val teamId: String?,
    val teamLogo: String?,
    val teamName: String?
):Parcelable {
    /**
     * writeString also records null values, so null fields survive the round trip. The sequence
     * here fixes the order createFromParcel has to read in.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(de)
        parcel.writeString(fen)
        parcel.writeString(fu)
        parcel.writeString(ping)
        parcel.writeString(ranking)
        parcel.writeString(sai)
        parcel.writeString(scoreColor)
        parcel.writeString(scoreTitle)
        parcel.writeString(sheng)
        parcel.writeString(shi)
        parcel.writeString(teamId)
        parcel.writeString(teamLogo)
        parcel.writeString(teamName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Android Parcelable runtime looks up this CREATOR field to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ScoreBean> {
        override fun createFromParcel(parcel: Parcel): ScoreBean {
            // Arguments are positional: the first readString fills de and the seventh fills
            // scoreColor, matching the write order. Reordering either side shifts every later
            // value into the wrong field.
            return ScoreBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ScoreBean?> {
            return arrayOfNulls(size)
        }
    }
}
