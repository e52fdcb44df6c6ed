/*
 * A Parcelable list of HomeDataBkLeagueBeanItem that writes all its elements with writeList and
 * rebuilds them into a new instance through CREATOR.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

class HomeDataBkLeagueBean : ArrayList<HomeDataBkLeagueBeanItem>(), Parcelable {
    companion object CREATOR : Parcelable.Creator<HomeDataBkLeagueBean> {
        override fun createFromParcel(parcel: Parcel): HomeDataBkLeagueBean {
            // The item class's loader is passed so that readList can recreate the stored element
            // type.
            return HomeDataBkLeagueBean().apply { parcel.readList(this, HomeDataBkLeagueBeanItem::class.java.classLoader) }
        }

        override fun newArray(size: Int): Array<HomeDataBkLeagueBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeList(this)
    }
}
