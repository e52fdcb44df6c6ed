/*
 * Makes a list of HomeDataCupBeanItem parcelable. writeToParcel writes the whole list, and the
 * creator reads it back into a fresh, empty instance.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The groups of a cup, handed to the cup table screen.
 */
class HomeDataCupBean : ArrayList<HomeDataCupBeanItem>(), Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeList records each item with its type, so readList can rebuild the same items in the
        // same order.
        parcel.writeList(this)
    }

    companion object CREATOR : Parcelable.Creator<HomeDataCupBean> {
        /**
         * readList needs the item class's loader to rebuild the Parcelable items; it appends to
         * the new empty list, so no stale entries mix in.
         */
        override fun createFromParcel(parcel: Parcel): HomeDataCupBean =
            HomeDataCupBean().apply { parcel.readList(this, HomeDataCupBeanItem::class.java.classLoader) }

        override fun newArray(size: Int): Array<HomeDataCupBean?> = arrayOfNulls(size)
    }
}
