/*
 * Carries appId, appKey and appSecret and supports both Java serialization and Parcelable.
 * writeToParcel writes the three strings in field order and createFromParcel passes them back by
 * position, so reordering one side silently swaps values.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class XP2PConfigBean(
    val appId: String?,
    val appKey: String?,
    val appSecret: String?
) : Serializable,Parcelable {
    companion object CREATOR : Parcelable.Creator<XP2PConfigBean> {
        override fun createFromParcel(parcel: Parcel): XP2PConfigBean {
            return XP2PConfigBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<XP2PConfigBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.appId)
        out.writeString(this.appKey)
        out.writeString(this.appSecret)
    }
}
