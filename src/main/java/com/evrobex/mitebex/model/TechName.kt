package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A team statistic of a league table: its name and the key (field) of its value in each team's row.
 */
data class TechName(var name: String? = null, var field: String? = null) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(field)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TechName> {
        override fun createFromParcel(parcel: Parcel): TechName = TechName(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<TechName?> = arrayOfNulls(size)
    }
}
