/*
 * Is itself a list of HomeDataSubBeanItem and parcels its contents through Parcel.writeList and
 * readList rather than a size-prefixed loop.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

class HomeDataSubBean : ArrayList<HomeDataSubBeanItem>(), Parcelable {
    companion object CREATOR : Parcelable.Creator<HomeDataSubBean> {
        override fun createFromParcel(parcel: Parcel): HomeDataSubBean {
            // readList appends into the fresh instance and uses this class loader to rebuild the
            // Parcelable items.
            return HomeDataSubBean().apply { parcel.readList(this, HomeDataSubBeanItem::class.java.classLoader) }
        }

        override fun newArray(size: Int): Array<HomeDataSubBean?> {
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
