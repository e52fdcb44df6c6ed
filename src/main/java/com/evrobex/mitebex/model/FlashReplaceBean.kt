/*
 * Pairs a link with its replacement link and parcels both as two strings in order.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class FlashReplaceBean (
        val link: String,
        val toLink: String
) : Parcelable {
    /**
     * Both strings are read back in write order and asserted non-null, so a parcel holding a null
     * string throws NullPointerException.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(link)
        writeString(toLink)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FlashReplaceBean> {
            override fun createFromParcel(source: Parcel) = FlashReplaceBean(source)
            override fun newArray(size: Int) = arrayOfNulls<FlashReplaceBean>(size)
        }
    }
}
