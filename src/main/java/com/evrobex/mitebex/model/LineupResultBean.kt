/*
 * Makes a BaseDataResult of LineupBean Parcelable. The parcel holds only a marker int, and the
 * Creator builds a new empty instance, so none of the data survives parcelling.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable
import com.evrobex.mitebex.activity.competitiondetails.bean.LineupBean

class LineupResultBean : BaseDataResult<LineupBean>(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    // Only a marker value is parcelled; the data is not written
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

    class Creator : Parcelable.Creator<LineupResultBean> {
        override fun createFromParcel(parcel: Parcel): LineupResultBean {
            // Reads back the single marker int so the parcel position matches what writeToParcel
            // wrote.
            parcel.readInt()
            return LineupResultBean()
        }

        override fun newArray(size: Int): Array<LineupResultBean?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LineupResultBean> = Creator()
    }
}
