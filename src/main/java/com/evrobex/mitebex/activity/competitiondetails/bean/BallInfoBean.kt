/*
 * Holds one match's teams, scores, state, streams and league data, and passes it between Android
 * components as a Parcelable. writeToParcel writes all 22 fields in declaration order, and
 * CREATOR.createFromParcel reads them back in that same order, so the two must change together.
 * merge copies only the non-null score and state fields from one instance into another and leaves
 * everything else in the target as it was.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Score and state fields are var so merge can update them in place; every other field is fixed at
 * construction.
 */
data class BallInfoBean(
    var away_half_score: String?,
    var away_score: String?,
    val away_team_id: String?,
    val away_team_logo: String?,
    val away_team_name: List<String>?,
    var game_id: Long?,
    var game_state: String?,
    val gtime: Long?,
    var home_half_score: String?,
    var home_score: String?,
    val home_team_id: String?,
    val home_team_logo: String?,
    val home_team_name: List<String>?,
    val round: String?,
    var state_str: String?,
    val stream_vid: List<String>?,
    val union_id: String?,
    val flashUrl: String?,
    val union_name: List<String>?,
    val league_logo: String?,
    val teamSupport: TeamSupport?,
    val hasPredict: Int?
) : Parcelable {
    companion object {
        /**
         * Does nothing if either side is null. A null field in from never clears the target, so an
         * update carrying only away_score = "2" changes just that one field. The val fields, such
         * as team names, logos and gtime, are never merged.
         */
        fun merge(from: BallInfoBean?, to: BallInfoBean?) {
            if (from == null || to == null) return
            if (from.away_half_score != null) {
                to.away_half_score = from.away_half_score
            }
            if (from.away_score != null) {
                to.away_score = from.away_score
            }
            if (from.game_id != null) {
                to.game_id = from.game_id
            }
            if (from.game_state != null) {
                to.game_state = from.game_state
            }
            if (from.home_half_score != null) {
                to.home_half_score = from.home_half_score
            }
            if (from.home_score != null) {
                to.home_score = from.home_score
            }
            if (from.state_str != null) {
                to.state_str = from.state_str
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<BallInfoBean> = object : Parcelable.Creator<BallInfoBean> {
            override fun createFromParcel(parcel: Parcel): com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean {
                // Each argument position matches the write order in writeToParcel. For game_id,
                // gtime, teamSupport and hasPredict, the flag Int is read first, and the value is
                // read only when that flag is non-zero.
                return com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    if (parcel.readInt() == 0) null else parcel.readLong() as Long?,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong() as Long?,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.createStringArrayList(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else com.evrobex.mitebex.activity.competitiondetails.bean.TeamSupport.CREATOR.createFromParcel(
                        parcel
                    ),
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            // Returns an array of the requested length with every slot null, for unparcelling
            // typed arrays of this bean.
            override fun newArray(size: Int): Array<com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Strings are written directly because writeString accepts null. Lists go through
     * writeStringList, which createStringArrayList reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(away_half_score)
        parcel.writeString(away_score)
        parcel.writeString(away_team_id)
        parcel.writeString(away_team_logo)
        parcel.writeStringList(away_team_name)
        // Nullable values are preceded by a presence flag (0 = null, 1 = present)
        if (game_id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(game_id!!)
        }
        parcel.writeString(game_state)
        if (gtime == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(gtime!!)
        }
        parcel.writeString(home_half_score)
        parcel.writeString(home_score)
        parcel.writeString(home_team_id)
        parcel.writeString(home_team_logo)
        parcel.writeStringList(home_team_name)
        parcel.writeString(round)
        parcel.writeString(state_str)
        parcel.writeStringList(stream_vid)
        parcel.writeString(union_id)
        parcel.writeString(flashUrl)
        parcel.writeStringList(union_name)
        parcel.writeString(league_logo)
        // TeamSupport is written inline right after its flag, so its writeToParcel must write
        // exactly what TeamSupport.CREATOR reads, or every later field would be misaligned.
        if (teamSupport == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            teamSupport.writeToParcel(parcel, flags)
        }

        // This uses the same pattern as the other nullable fields: flag 1 followed by the value,
        // or flag 0 on its own.
        if (hasPredict != null) {
            parcel.writeInt(1)
            parcel.writeInt(hasPredict)
        } else {
            parcel.writeInt(0)
        }
    }
}
