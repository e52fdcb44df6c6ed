/*
 * Moves two score strings, a Long time and two nullable ints through a Parcel. The strings go
 * straight through writeString. Each nullable number is preceded by an int flag, 0 for null and 1
 * for present, and its value is written only when present. createFromParcel reads the fields in
 * the same order as writeToParcel, so field order and flag layout must change together on both
 * sides.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class MatchItem(
        val aScore: String?,
        val gtime: Long?,
        val hScore: String?,
        val matchId: Int?,
        val state: Int?
) : Parcelable {
        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(aScore)

                // For gtime = 5000 the Parcel gets 1 then 5000; for null it gets just 0, with no
                // long after it.
                if (gtime == null) {
                        dest!!.writeInt(0)
                } else {
                        dest!!.writeInt(1)
                        dest!!.writeLong(gtime!!)
                }

                dest.writeString(hScore)

                if (matchId == null) {
                        dest!!.writeInt(0)
                } else {
                        dest!!.writeInt(1)
                        dest!!.writeInt(matchId!!)
                }

                if (state == null) {
                        dest!!.writeInt(0)
                } else {
                        dest!!.writeInt(1)
                        dest!!.writeInt(state!!)
                }
        }

        companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<MatchItem> {
                        override fun createFromParcel(source: Parcel): MatchItem {
                                val aScore: String? = source.readString()
                                val gtime: Long? = if (source.readInt() == 0) null else source.readLong()
                                val hScore: String? = source.readString()
                                // The flag is read first, and the inner readInt runs only when the
                                // flag is nonzero, so it consumes the value written after that
                                // flag.
                                val matchId: Int? = if (source.readInt() == 0) null else source.readInt()
                                val state: Int? = if (source.readInt() == 0) null else source.readInt()

                                return MatchItem(aScore, gtime, hScore, matchId, state)
                        }

                        override fun newArray(size: Int): Array<MatchItem?> =
                                arrayOfNulls(size)
                }
        }
}
