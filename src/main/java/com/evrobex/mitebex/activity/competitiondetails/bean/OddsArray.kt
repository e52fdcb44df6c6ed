/*
 * Holds a company's identifier, name and six nullable string values, and moves them through a
 * Parcel whose read and write sequences must match field for field.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcel
import android.os.Parcelable

data class OddsArray (
    val company_id: String?,
    val company_name: String?,
    val home_chu: String?,
    val away_chu: String?,
    val away_ji: String?,
    val handcp_chu: String?,
    val handcp_ji: String?,
    val home_ji: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<OddsArray> {
        override fun createFromParcel(parcel: Parcel): OddsArray {
            // Strings are read positionally in declaration order, which writeToParcel also
            // follows; a new field must be added at the same position in both.
            return OddsArray(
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

        override fun newArray(size: Int): Array<OddsArray?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(company_id)
        parcel.writeString(company_name)
        parcel.writeString(home_chu)
        parcel.writeString(away_chu)
        parcel.writeString(away_ji)
        parcel.writeString(handcp_chu)
        parcel.writeString(handcp_ji)
        parcel.writeString(home_ji)
    }
}
