/*
 * Carries a list of string maps and a list of TechName through an Android Parcel. writeToParcel
 * writes a count before each list and each map, then each map's key/value pairs in iteration
 * order, then hands each TechName to its own writeToParcel. CREATOR reads the same counts and
 * fields back in exactly that order, so both sides must change together.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class BestTeamFbBean(
    val teamTech: List<Map<String, String>>,
    val techName: MutableList<TechName>,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each count prefix tells the reader how many items follow, so an empty list writes only
        // 0.
        parcel.writeInt(teamTech.size)
        teamTech.forEach {
            parcel.writeInt(it.size)
            it.forEach { entry ->
                parcel.writeString(entry.key)
                parcel.writeString(entry.value)
            }
        }
        parcel.writeInt(techName.size)
        techName.forEach {
            it.writeToParcel(parcel, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<BestTeamFbBean> {
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): BestTeamFbBean {
            val teamTechSize = parcel.readInt()
            val teamTech = mutableListOf<Map<String, String>>()
            for (i in 0 until teamTechSize) {
                // Map capacity comes from the stored entry count, and each pair is read key first,
                // then value, matching writeToParcel.
                val techTemSize = parcel.readInt()
                // Entries are stored as read, without null checks on keys or values
                val tech = LinkedHashMap<String?, String?>(techTemSize)
                for (j in 0 until techTemSize) {
                    val key = parcel.readString()
                    val value = parcel.readString()
                    tech[key] = value
                }
                teamTech.add(tech as Map<String, String>)
            }

            // TechName entries sit after all maps in the parcel, so this loop must run after the
            // map loop.
            val techNameSize = parcel.readInt()
            val techName = mutableListOf<TechName>()
            for (i in 0 until techNameSize) {
                techName.add(TechName.CREATOR.createFromParcel(parcel))
            }
            return BestTeamFbBean(teamTech,techName)
        }

        override fun newArray(size: Int): Array<BestTeamFbBean?> {
            return arrayOfNulls(size)
        }

    }
}
