/*
 * A Parcelable data row whose writeToParcel and CREATOR.createFromParcel must mirror each other
 * field for field. The parcel order is gameType, leagueId, leagueType, sort, logo, name, rule,
 * year. Reordering or adding a field on only one side makes later reads return the wrong values.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class HomeDataBeanItem(
    val gameType: Int?,
    val leagueId: String?,
    val leagueType: Int?,
    var sort: Int?,
    val logo: String?,
    val name: String?,
    val rule: String?,
    val year: List<String>?
) :
    Parcelable {
    companion object CREATOR : Parcelable.Creator<HomeDataBeanItem> {
        override fun createFromParcel(parcel: Parcel): HomeDataBeanItem {
            // Nullable ints are preceded by a flag: 0 for null, otherwise the value follows
            return HomeDataBeanItem(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createStringArrayList(),
            )
        }

        override fun newArray(size: Int): Array<HomeDataBeanItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Example: a gameType of 5 writes 1 and then 5, while null writes only 0, so the reader
        // takes one int instead of two.
        gameType.also { value ->
            if (value == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(value)
            }
        }
        parcel.writeString(leagueId)
        leagueType.also { value ->
            if (value == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(value)
            }
        }
        // sort is a var, so the value parcelled is whatever it holds when writeToParcel runs.
        sort.also { value ->
            if (value == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(value)
            }
        }
        parcel.writeString(logo)
        parcel.writeString(name)
        parcel.writeString(rule)
        // A null year is written as a null marker, and createStringArrayList reads that back as
        // null.
        parcel.writeStringList(year)
    }
}
