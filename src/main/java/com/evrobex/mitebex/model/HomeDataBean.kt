package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelling carries none of the list's items, only one marker int.
 */
class HomeDataBean : ArrayList<HomeDataBeanItem>(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<HomeDataBean> {
        override fun createFromParcel(parcel: Parcel): HomeDataBean {
            // Reads the marker back; the returned list is always empty.
            parcel.readInt()
            return HomeDataBean()
        }

        override fun newArray(size: Int): Array<HomeDataBean?> {
            return arrayOfNulls(size)
        }
    }

}
