package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

class HomeDataSubBean : ArrayList<HomeDataSubBeanItem>(), Parcelable {
    companion object CREATOR : Parcelable.Creator<HomeDataSubBean> {
        override fun createFromParcel(parcel: Parcel): HomeDataSubBean {
            // Only a marker is stored; the items are not parcelled
            parcel.readInt()
            return HomeDataSubBean()
        }

        override fun newArray(size: Int): Array<HomeDataSubBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel reads exactly this one int, so anything written after this bean stays
     * aligned.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }
}
