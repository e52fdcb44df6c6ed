/*
 * Holds a named set of away, home and total score lists and parcels them field by field, with the
 * reader following the writer's order.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class HomeDataSubBeanItem(
    val awayScore: List<ScoreBean>,
    val homeScore: List<ScoreBean>,
    val name: String,
    val totalScore: List<ScoreBean>
):Parcelable{
    companion object CREATOR : Parcelable.Creator<HomeDataSubBeanItem> {
        override fun createFromParcel(parcel: Parcel): HomeDataSubBeanItem {
            return HomeDataSubBeanItem(
                List(parcel.readInt()) { ScoreBean.CREATOR.createFromParcel(parcel) },
                List(parcel.readInt()) { ScoreBean.CREATOR.createFromParcel(parcel) },
                parcel.readString()!!,
                List(parcel.readInt()) { ScoreBean.CREATOR.createFromParcel(parcel) }
            )
        }

        override fun newArray(size: Int): Array<HomeDataSubBeanItem?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int)= with(parcel){
        // Each list is written as its size and then its items, with no presence flag because none
        // of the lists can be null.
        writeInt(awayScore.size)
        awayScore.forEach { it.writeToParcel(this, flags) }
        writeInt(homeScore.size)
        homeScore.forEach { it.writeToParcel(this, flags) }
        writeString(name)
        writeInt(totalScore.size)
        totalScore.forEach { it.writeToParcel(this, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }
}
