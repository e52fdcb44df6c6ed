/*
 * Makes the matchName and matchNum pair Parcelable. writeToParcel writes both strings in that
 * order and createFromParcel reads them back by position, so swapping either side swaps the two
 * fields.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 滚轮选项实体类
 */
class WheelViewBean(
    var matchName: String?,
    var matchNum: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<WheelViewBean> {
        override fun createFromParcel(parcel: Parcel): WheelViewBean {
            return WheelViewBean(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<WheelViewBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(matchName)
        out.writeString(matchNum)
    }
}
