/*
 * Holds a set of display and alert settings with defaults and makes it Parcelable. Booleans are
 * written as ints, 1 for true and 0 for false, and read back by testing for nonzero. prompt and
 * language pass through as plain ints, and the write and read sides must keep the same eight-field
 * order.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class ScoreSettingBean(
    var sound: Boolean = true,
    var shock: Boolean = false,
    var prompt:Int = 2,
    var rank: Boolean = false,
    var card: Boolean = true,
    var index: Boolean = false,
    var half: Boolean = true,
    var language:Int =0
):Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (sound) 1 else 0)
        parcel.writeInt(if (shock) 1 else 0)
        parcel.writeInt(prompt)
        parcel.writeInt(if (rank) 1 else 0)
        parcel.writeInt(if (card) 1 else 0)
        parcel.writeInt(if (index) 1 else 0)
        parcel.writeInt(if (half) 1 else 0)
        parcel.writeInt(language)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ScoreSettingBean> {
        override fun createFromParcel(parcel: Parcel): ScoreSettingBean {
            // Reads are positional: the third int restores prompt and the last restores language.
            // Any nonzero value, not just 1, becomes true.
            return ScoreSettingBean(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ScoreSettingBean?> {
            return arrayOfNulls(size)
        }
    }
}
