/*
 * Carries three optional team detail objects and converts them to and from an Android Parcel. The
 * write and read sides walk the fields in declaration order, and each nested object supplies its
 * own parcel data through its writeToParcel and CREATOR, so changing one side without the other
 * corrupts every later field.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class FbTeamDetailBean (
    val leagueInfo: LeagueInfo?,
    val teamCharacter: TeamCharacter?,
    val teamInfo: TeamInfo?
) : Parcelable {
    /**
     * Reads in the same order that writeToParcel writes; a flag of 0 yields null and consumes no
     * nested data.
     */
    constructor(source: Parcel) : this(
        source.readInt().let { if(it == 0) null else LeagueInfo.CREATOR.createFromParcel(source) },
        source.readInt().let { if(it == 0) null else TeamCharacter.CREATOR.createFromParcel(source) },
        source.readInt().let { if(it == 0) null else TeamInfo.CREATOR.createFromParcel(source) }
    )

    override fun describeContents() = 0

    // Each nested object is preceded by a presence flag (0 = null, 1 = present)
    override fun writeToParcel(dest: Parcel, flags: Int) {
        if(leagueInfo == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            leagueInfo.writeToParcel(dest, flags)
        }
        if(teamCharacter == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            teamCharacter.writeToParcel(dest, flags)
        }
        if(teamInfo == null) dest.writeInt(0)
        else {
            dest.writeInt(1)
            teamInfo.writeToParcel(dest, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FbTeamDetailBean> {
            override fun createFromParcel(source: Parcel) = FbTeamDetailBean(source)
            override fun newArray(size: Int) = arrayOfNulls<FbTeamDetailBean>(size)
        }
    }
}
