/*
 * Carries eight nullable strings that Android components can pass inside a Parcel. writeToParcel
 * writes them in declaration order, and the Parcel constructor, called by CREATOR, reads them back
 * in that order.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class PrepayAppBean(
    val a_orderInfo: String?,
    val v_appId: String?,
    val v_noncestr: String?,
    val v_package: String?,
    val v_partnerid: String?,
    val v_prepayId: String?,
    val v_sign: String?,
    val v_timestamp: String?
) : Parcelable {
    /**
     * Every field is nullable, so a null string read here is kept as null rather than throwing.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    /**
     * Keep this order in step with the constructor; if the two differ, values silently land in the
     * wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(a_orderInfo)
        parcel.writeString(v_appId)
        parcel.writeString(v_noncestr)
        parcel.writeString(v_package)
        parcel.writeString(v_partnerid)
        parcel.writeString(v_prepayId)
        parcel.writeString(v_sign)
        parcel.writeString(v_timestamp)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrepayAppBean> {
        override fun createFromParcel(parcel: Parcel): PrepayAppBean {
            return PrepayAppBean(parcel)
        }

        override fun newArray(size: Int): Array<PrepayAppBean?> {
            return arrayOfNulls(size)
        }
    }
}
