/*
 * Carries a nullable list of string lists and a nullable round string through an Android Parcel.
 * writeToParcel writes a presence flag, the outer count, each inner list and then round.
 * CREATOR.createFromParcel reads them back in exactly that order, so both sides must change
 * together.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class MatchData(
        val lists: List<List<String>>?,
        val round: String?
) : Parcelable {
        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
                // A lone 0 flag marks a null outer list, which keeps null distinct from empty: an
                // empty list writes 1 and then size 0.
                if (lists == null) {
                        dest!!.writeInt(0)
                } else {
                        dest!!.writeInt(1)
                        dest.writeInt(lists!!.size)
                        for (item in lists!!) {
                                dest.writeStringList(item)
                        }
                }

                dest.writeString(round)
        }

        companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<MatchData> {
                        override fun createFromParcel(source: Parcel): MatchData {
                                var lists: ArrayList<List<String>?>? = null
                                // Any nonzero flag means a list follows. For flag 1 and size 2,
                                // two string lists are read before round.
                                if (source!!.readInt() != 0) {
                                        val size = source.readInt()
                                        lists = ArrayList(size)
                                        var i = 0
                                        while (i != size) {
                                                lists.add(source.createStringArrayList())
                                                i++
                                        }
                                }
                                // Round is read last because writeToParcel writes it after the
                                // whole list block.
                                val round: String? = source.readString()

                                @Suppress("UNCHECKED_CAST")
                                return MatchData(lists as List<List<String>>?, round)
                        }

                        override fun newArray(size: Int): Array<MatchData?> =
                                arrayOfNulls(size)
                }
        }
}
