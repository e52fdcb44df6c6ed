/*
 * Parcels the live anchor's avatar and room id; createFromParcel reads user_img then room_id, the
 * order writeToParcel writes them, so both must change together.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The anchor who shows a match live: his avatar and room.
 */
data class AnchorMsg(var user_img: String? = null, var room_id: String? = null) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(user_img)
        parcel.writeString(room_id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AnchorMsg> {
        override fun createFromParcel(parcel: Parcel): AnchorMsg = AnchorMsg(parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<AnchorMsg?> = arrayOfNulls(size)
    }
}
