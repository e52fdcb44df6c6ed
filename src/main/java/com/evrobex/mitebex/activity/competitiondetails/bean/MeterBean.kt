/*
 * Holds nine nullable string statistics and moves them through a Parcel. Because a Parcel stores
 * values by position, not by name, writeToParcel and createFromParcel must list the fields in the
 * same order.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcel
import android.os.Parcelable

data class MeterBean (
    val game_num: String?,
    val sheng_num: String?,
    val ping_num: String?,
    val fu_num: String?,
    val jinqiu_num: String?,
    val shiqiu_num: String?,
    val winrate: String?,
    val diskrate: String?,
    val greatrate: String?
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<MeterBean> {
        override fun createFromParcel(parcel: Parcel): MeterBean {
            // The first string read fills game_num and the ninth fills greatrate; reordering
            // either side shifts values into the wrong fields.
            return MeterBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<MeterBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeString accepts null, so null fields round-trip as null without a separate presence
     * flag.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(game_num)
        parcel.writeString(sheng_num)
        parcel.writeString(ping_num)
        parcel.writeString(fu_num)
        parcel.writeString(jinqiu_num)
        parcel.writeString(shiqiu_num)
        parcel.writeString(winrate)
        parcel.writeString(diskrate)
        parcel.writeString(greatrate)
    }
}
