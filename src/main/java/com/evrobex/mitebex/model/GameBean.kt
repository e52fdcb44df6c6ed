/*
 * Describes a match-up between a home and an away team, with an optional list of MatchItem entries
 * and a mutable winner id, and parcels it for Android. Nullable ints, the list and winTeamId each
 * get a presence flag before their value, strings are written directly, and the constructor reads
 * the fields back in exactly the same order.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class GameBean (
        val awayId: Int?,
        val awayLogo: String?,
        val awayName: String?,
        val homeId: Int?,
        val homeLogo: String?,
        val homeName: String?,
        val match: List<MatchItem>?,
        var winTeamId: Int?
) : Parcelable {
    constructor(source: Parcel) : this(
            source.readInt().let { if(it == 0) null else source.readInt() },
            source.readString(),
            source.readString(),
            source.readInt().let { if(it == 0) null else source.readInt() },
            source.readString(),
            source.readString(),
            source.readInt().let {
                if(it == 0) return@let null
                // The list arrives as flag, size, then each item; for example, two matches give 1,
                // 2, item, item.
                val count = source.readInt()
                ArrayList<MatchItem>(count).also { list ->
                    for (i in 0 until count) {
                        list.add(MatchItem.CREATOR.createFromParcel(source))
                    }
                }
            },
            source.readInt().let { if(it == 0) null else source.readInt() }
    )

    override fun describeContents() = 0

    // Nullable values are preceded by a presence flag (0 = null, 1 = present)
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if(awayId == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(awayId)
        }
        dest.writeString(awayLogo)
        dest.writeString(awayName)
        if(homeId == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(homeId)
        }
        dest.writeString(homeLogo)
        dest.writeString(homeName)
        // A null list writes only the 0 flag, whereas an empty list writes 1 followed by a size of
        // 0.
        if(match == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(match.size)
            for (item in match) {
                item.writeToParcel(dest, flags)
            }
        }
        // Copies the var into a local so the null check smart-casts, because a mutable property
        // cannot be smart-cast.
        val winTeamId = this.winTeamId
        if(winTeamId == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(winTeamId)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GameBean> {
            override fun createFromParcel(source: Parcel) = GameBean(source)
            override fun newArray(size: Int) = arrayOfNulls<GameBean>(size)
        }
    }
}
