/*
 * A Parcelable list of HomeDataBeanItem: writeToParcel writes the whole list, and CREATOR reads it
 * back into a new empty instance.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelling carries the list's items.
 */
class HomeDataBean : ArrayList<HomeDataBeanItem>(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeList(this)
    }

    companion object CREATOR : Parcelable.Creator<HomeDataBean> {
        override fun createFromParcel(parcel: Parcel): HomeDataBean {
            // readList appends into the fresh list and uses the item class's loader so the
            // elements can be rebuilt.
            return HomeDataBean().apply { parcel.readList(this, HomeDataBeanItem::class.java.classLoader) }
        }

        override fun newArray(size: Int): Array<HomeDataBean?> {
            return arrayOfNulls(size)
        }
    }

}
