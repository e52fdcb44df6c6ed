/*
 * Holds a rankings list and an update-time string and parcels them as the list size, the Ranking
 * items, then the string; CREATOR reads them back in the same order.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class HomeDataFifaBean(
    val rankings: List<Ranking>,
    val updatedAt: String
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HomeDataFifaBean> {
        override fun createFromParcel(parcel: Parcel): HomeDataFifaBean {
            return HomeDataFifaBean(
                List(parcel.readInt()) { Ranking.CREATOR.createFromParcel(parcel) },
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<HomeDataFifaBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags:Int) {
        parcel.writeInt(rankings.size)
        rankings.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(updatedAt)
    }
}
