/*
 * Holds three nullable strings. They are parcelled by three writeString calls and restored by
 * three readString calls, in the same away, home, name order.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcel
import android.os.Parcelable

data class Detail(
    val away: String?,
    val home: String?,
    val name: String?
) :Parcelable{
    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeString accepts null, so these fields need no presence flag, unlike the nullable Int
        // and object fields in the other beans.
        dest.writeString(away)
        dest.writeString(home)
        dest.writeString(name)
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Detail> = object : Parcelable.Creator<Detail> {
            override fun createFromParcel(source: Parcel): Detail {
                return Detail(
                    source.readString(),
                    source.readString(),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<Detail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
