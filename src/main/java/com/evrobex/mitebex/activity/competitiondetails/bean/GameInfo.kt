package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * The game_info part of a basketball match's data; nothing of it is read yet.
 */
class GameInfo : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {}

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GameInfo> {
        override fun createFromParcel(parcel: Parcel): GameInfo = GameInfo()

        override fun newArray(size: Int): Array<GameInfo?> = arrayOfNulls(size)
    }
}
