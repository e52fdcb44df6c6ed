package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

/**
 * As with HomeDataBean, parcelling drops every item, so a round trip yields an empty list.
 */
class HomeDataBkLeagueBean : ArrayList<HomeDataBkLeagueBeanItem>(), Parcelable {
    companion object CREATOR : Parcelable.Creator<HomeDataBkLeagueBean> {
        override fun createFromParcel(parcel: Parcel): HomeDataBkLeagueBean {
            parcel.readInt()
            return HomeDataBkLeagueBean()
        }

        override fun newArray(size: Int): Array<HomeDataBkLeagueBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // createFromParcel reads back exactly this one int.
        parcel.writeInt(1)
    }
}
