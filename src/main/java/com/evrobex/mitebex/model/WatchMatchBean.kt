/*
 * Makes the matchId and hasShow pair Parcelable by hand. writeToParcel writes a presence int (0
 * for null, 1 otherwise) before each value, and createFromParcel reads them back in that order, so
 * the two must change together.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class WatchMatchBean(
    var matchId: Long?,
    var hasShow: Boolean?
): Parcelable {
    companion object CREATOR : Parcelable.Creator<WatchMatchBean> {
        override fun createFromParcel(parcel: Parcel): WatchMatchBean {
            // Null hasShow reads back as null; marker 1 then 0 gives false, and any nonzero value
            // gives true.
            return WatchMatchBean(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() ==0 ) null else parcel.readInt()!=0
            )

        }

        override fun newArray(size: Int): Array<WatchMatchBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (matchId==null){
            out.writeInt(0)
        }else{
            out.writeInt(1)
            out.writeLong(matchId!!)
        }

        if (hasShow==null){
            out.writeInt(0)
        }else{
            out.writeInt(1)
            out.writeInt(if (hasShow!!) 1 else 0)
        }

    }
}
