/*
 * Carries a name, optional home and away Player values and an optional integer type across a
 * Parcel. Each nullable non-string field is preceded by a 1/0 presence int, and createFromParcel
 * consumes the flags and values in the same order writeToParcel produced them.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 数据模型
 */
data class MatchBest(
    val name: String?,
    val home: Player?,
    val away: Player?,
    val type: Int?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<MatchBest> {
        override fun createFromParcel(parcel: Parcel): MatchBest {
            // Arguments are evaluated left to right, so each flag read happens just before the
            // value it guards.
            return MatchBest(
                parcel.readString(),
                if (parcel.readInt() != 0) Player.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) Player.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<MatchBest?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(home?.run { 1 } ?: 0)
        home?.writeToParcel(parcel, flags)
        parcel.writeInt(away?.run { 1 } ?: 0)
        away?.writeToParcel(parcel, flags)
        parcel.writeInt(type?.run { 1 } ?: 0)
        type?.let { parcel.writeInt(it) }
    }

    override fun describeContents(): Int = 0

}
