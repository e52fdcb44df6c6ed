/*
 * Parcels a named group of live match entries with round values. The list is written as a count,
 * then each CourseLiveBean inline, followed by three nullable strings. createFromParcel rebuilds
 * the object in that exact order.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

class CourseLiveListItem(
    var lists: List<CourseLiveBean>,
    var name: String?,
    var round: String?,
    var nowRound: String?,
): Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CourseLiveListItem> {
            override fun createFromParcel(source: Parcel): CourseLiveListItem {
                // The written count sizes the list and ends the loop. For example, a count of 3
                // reads three beans back to back before name.
                val readInt = source.readInt()
                val arrayList = ArrayList<CourseLiveBean>(readInt)
                var i = 0
                while (i != readInt) {
                    arrayList.add(CourseLiveBean.CREATOR.createFromParcel(source))
                    i++
                }
                return CourseLiveListItem(
                    arrayList,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                )
            }

            override fun newArray(size: Int): Array<CourseLiveListItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The count must come before the beans so the reader knows how many to read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(lists.size)
        lists.forEach { it.writeToParcel(dest, flags) }
        dest.writeString(name)
        dest.writeString(round)
        dest.writeString(nowRound)
    }

    override fun describeContents(): Int {
        return 0
    }
}
