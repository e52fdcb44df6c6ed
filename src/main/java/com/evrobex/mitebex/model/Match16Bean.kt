/*
 * Makes four nullable GameBean lists Parcelable by hand. writeToParcel and Creator must handle
 * top16, top2, top4 and top8 in the same order. Each list is written as a presence int, then its
 * size and its beans. Reading relies on GameBean.CREATOR matching GameBean.writeToParcel.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class Match16Bean(
    var top16: List<GameBean>?,
    var top2: List<GameBean>?,
    var top4: List<GameBean>?,
    var top8: List<GameBean>?
) : Parcelable {
    companion object {
        /**
         * Exposed as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Match16Bean> = Creator()
    }

    class Creator : Parcelable.Creator<Match16Bean> {
        override fun createFromParcel(parcel: Parcel): Match16Bean {
            // Arguments run left to right, so the reads follow the write order, and reordering
            // either side corrupts every later list.
            return Match16Bean(
                readGameBeans(parcel),
                readGameBeans(parcel),
                readGameBeans(parcel),
                readGameBeans(parcel)
            )
        }

        override fun newArray(size: Int): Array<Match16Bean?> {
            return arrayOfNulls(size)
        }

        // A 0 marker means null, otherwise the size follows and then each bean
        private fun readGameBeans(parcel: Parcel): ArrayList<GameBean>? {
            if (parcel.readInt() == 0) {
                return null
            }
            // Example: three beans arrive as 1, 3 and then the beans. An empty list arrives as 1,
            // 0 and comes back empty, not null.
            val size = parcel.readInt()
            val list = ArrayList<GameBean>(size)
            for (i in 0 until size) {
                list.add(GameBean.CREATOR.createFromParcel(parcel))
            }
            return list
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        writeGameBeans(parcel, top16, flags)
        writeGameBeans(parcel, top2, flags)
        writeGameBeans(parcel, top4, flags)
        writeGameBeans(parcel, top8, flags)
    }

    private fun writeGameBeans(parcel: Parcel, list: List<GameBean>?, flags: Int) {
        if (list == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (bean in list) {
                bean.writeToParcel(parcel, flags)
            }
        }
    }
}
