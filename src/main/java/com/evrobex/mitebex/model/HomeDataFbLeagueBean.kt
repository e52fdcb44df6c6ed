/*
 * Holds away, home and total score lists, any of which may be null, and moves them through a
 * Parcel. writeToParcel emits them in that fixed order and CREATOR reads them back in the same
 * order, so both sides must change together. The items go through ScoreBean's own parcel code.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class HomeDataFbLeagueBean(
    val awayScore: List<ScoreBean>?,
    val homeScore: List<ScoreBean>?,
    val totalScore: List<ScoreBean>?
):Parcelable{

    companion object CREATOR : Parcelable.Creator<HomeDataFbLeagueBean> {
        override fun createFromParcel(parcel: Parcel): HomeDataFbLeagueBean {
            // Each list is a presence flag followed by its size and the items
            return HomeDataFbLeagueBean(
                if (parcel.readInt() == 0) null else List(parcel.readInt()) { ScoreBean.CREATOR.createFromParcel(parcel) },
                if (parcel.readInt() == 0) null else List(parcel.readInt()) { ScoreBean.CREATOR.createFromParcel(parcel) },
                if (parcel.readInt() == 0) null else List(parcel.readInt()) { ScoreBean.CREATOR.createFromParcel(parcel) }
            )
        }

        override fun newArray(size: Int): Array<HomeDataFbLeagueBean?> {
            return arrayOfNulls(size)
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel){
        // Example: a null awayScore and a two-item homeScore write 0, then 1, 2, item, item. An
        // empty list writes 1, 0 and reads back as empty, not null.
        if (awayScore == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(awayScore.size)
            awayScore.forEach { it.writeToParcel(this, flags) }
        }
        if (homeScore == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(homeScore.size)
            homeScore.forEach { it.writeToParcel(this, flags) }
        }
        if (totalScore == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(totalScore.size)
            totalScore.forEach { it.writeToParcel(this, flags) }
        }
    }
}
