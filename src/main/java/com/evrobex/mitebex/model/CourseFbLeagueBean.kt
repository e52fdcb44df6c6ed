/*
 * A Parcelable list of CourseFbLeagueBeanItem whose parcel form is a single int marker. The
 * overridden list members only delegate to ArrayList. Parcelling writes the marker, and reading it
 * back consumes the marker and yields an empty list.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

class CourseFbLeagueBean : ArrayList<CourseFbLeagueBeanItem>(), Parcelable {
    override val size: Int
        get() = super.size

    override fun contains(element: CourseFbLeagueBeanItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: CourseFbLeagueBeanItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: CourseFbLeagueBeanItem): Int {
        return super.lastIndexOf(element)
    }

    override fun removeAt(index: Int): CourseFbLeagueBeanItem {
        return super.removeAt(index)
    }

    override fun remove(element: CourseFbLeagueBeanItem): Boolean {
        return super.remove(element)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Only a marker is written; the list contents are not parcelled
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1);
    }

    /**
     * createFromParcel must read exactly the one int that writeToParcel wrote, so the parcel's
     * read position stays aligned with any data that follows.
     */
    companion object CREATOR : Parcelable.Creator<CourseFbLeagueBean> {
        override fun createFromParcel(inParcel: Parcel): CourseFbLeagueBean {
            val bean = CourseFbLeagueBean()
            inParcel.readInt()
            return bean
        }

        override fun newArray(size: Int): Array<CourseFbLeagueBean?> {
            return arrayOfNulls(size)
        }
    }

}
