/*
 * Three nullable string lists made Parcelable by hand: writeToParcel writes advantage,
 * disadvantages and style in that order, and CREATOR reads them back in that same order, so
 * reordering one side alone swaps the fields.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class TeamCharacter(
    val advantage: List<String>?,
    val disadvantages: List<String>?,
    val style: List<String>?
):Parcelable {
    companion object CREATOR : Parcelable.Creator<TeamCharacter> {
        override fun createFromParcel(source: Parcel): TeamCharacter {
            // A list written as null is read back as null here.
            return TeamCharacter(
                source.createStringArrayList(),
                source.createStringArrayList(),
                source.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<TeamCharacter?> {
            return arrayOfNulls(size)
        }
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeStringList(advantage);
        dest.writeStringList(disadvantages);
        dest.writeStringList(style)
    }

    override fun describeContents(): Int {
        return 0
    }

}
