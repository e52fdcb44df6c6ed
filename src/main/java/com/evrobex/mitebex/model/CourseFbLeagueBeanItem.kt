/*
 * Parcelable football league entry holding a name, a selection value, the current round, a match
 * list and a live list. writeToParcel emits the fields in declaration order and puts a 0/1
 * presence int before each nullable Int or list. createFromParcel reads the same sequence back, so
 * the two methods must change together.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class CourseFbLeagueBeanItem(
    val name: String?,
    val selected: Int?,
    val nowRound: String?,
    val matchData: List<MatchData>?, // 赛程列表
    var mListData: List<CourseLiveListItem>?,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(this.name)
        // A 0 marks null; otherwise a 1 is followed by the value, so selected = 3 writes 1, 3.
        if (this.selected == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.selected)
        }
        parcel.writeString(this.nowRound)
        // Each list writes its presence flag, then its size, then every element through that
        // element's own writeToParcel, so two matches give 1, 2, match, match.
        if (this.matchData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.matchData.size)
            for (aMatchData in this.matchData) aMatchData.writeToParcel(parcel, flags)
        }
        // The list is copied to a local because a var property cannot be smart-cast after the null
        // check.
        val mListData = this.mListData
        if (mListData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(mListData.size)
            for (anMListData in mListData) anMListData.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<CourseFbLeagueBeanItem> {
        override fun createFromParcel(inParcel: Parcel): CourseFbLeagueBeanItem {
            // Constructor arguments are evaluated left to right, which keeps the reads in the same
            // order as the writes.
            val item = CourseFbLeagueBeanItem(
                inParcel.readString(),
                if (inParcel.readInt() == 0) null else inParcel.readInt(),
                inParcel.readString(),
                if (inParcel.readInt() == 0) null else {
                    var i: Int
                    i = 0
                    val count = inParcel.readInt()
                    val list = ArrayList<MatchData>(count)
                    while (i != count) {
                        list += MatchData.CREATOR.createFromParcel(inParcel)
                        i++
                    }
                    list
                },
                if (inParcel.readInt() == 0) null else {
                    val count = inParcel.readInt()
                    val list = ArrayList<CourseLiveListItem>(count)
                    var i = 0
                    while (i != count) {
                        list += CourseLiveListItem.CREATOR.createFromParcel(inParcel)
                        i++
                    }
                    list
                })
            return item
        }

        override fun newArray(size: Int): Array<CourseFbLeagueBeanItem?> {
            return arrayOfNulls(size)
        }
    }
}
