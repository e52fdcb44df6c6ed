/*
 * Moves lists of Detail, VideoMsg and MatchBest, plus one GameInfo, between Android components
 * through a hand-written Parcelable. writeToParcel writes the four fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in exactly that order. Any field that is added, removed
 * or moved must therefore change on both sides together. Each element goes through its own type's
 * writeToParcel and CREATOR, so those types must keep their own write and read order matched as
 * well.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 篮球赛事数据
 * @property detail List<Detail>?
 * @property game_info GameInfo?
 * @property video List<VideoMsg>?
 * @property matchBest List<MatchBest>?
 */
data class BkMatchBean(
    val detail: List<Detail>?,
    var video: List<VideoMsg>? = arrayListOf(),
    val game_info: GameInfo?,
    val matchBest: List<MatchBest>?
) :Parcelable{
    /**
     * Always 0: the bean reports no special contents, such as file descriptors, to the Parcel.
     */
    override fun describeContents(): Int {
        return 0;
    }

    // Nullable values are preceded by a 0/1 presence flag, lists additionally by their size
    override fun writeToParcel(dest: Parcel, flags: Int) {
        val detail = this.detail
        if (detail == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // Example: a two-item list writes 1, 2 and then each Detail's three strings. An empty
            // list writes 1 and 0 with no items, and it reads back as an empty list, not null.
            dest.writeInt(detail.size)
            for (item in detail) {
                item.writeToParcel(dest, flags)
            }
        }
        // video is a var, so it is read into a local first. Kotlin can then smart-cast it, and the
        // null check and the loop see the same list.
        val video = this.video
        if (video == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(video.size)
            for (item in video) {
                item.writeToParcel(dest, flags)
            }
        }
        val game_info = this.game_info
        if (game_info == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // A single object carries only the presence flag, with no size.
            game_info.writeToParcel(dest, flags)
        }
        val matchBest = this.matchBest
        if (matchBest == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(matchBest.size)
            for (item in matchBest) {
                item.writeToParcel(dest, flags)
            }
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BkMatchBean> = object : Parcelable.Creator<BkMatchBean> {
            override fun createFromParcel(source: Parcel): BkMatchBean {
                // The reads mirror writeToParcel: a flag, then a size, then that many Detail
                // records.
                val detail: ArrayList<Detail>? = if (source.readInt() == 0) {
                    null
                } else {
                    val size = source.readInt()
                    val list = ArrayList<Detail>(size)
                    for (i in 0 until size) {
                        list.add(Detail.CREATOR.createFromParcel(source))
                    }
                    list
                }
                // This yields an ArrayList or null, so a null video comes back as null; the
                // constructor default arrayListOf() applies only when the argument is omitted.
                val video: ArrayList<VideoMsg>? = if (source.readInt() == 0) {
                    null
                } else {
                    val size = source.readInt()
                    val list = ArrayList<VideoMsg>(size)
                    for (i in 0 until size) {
                        list.add(VideoMsg.CREATOR.createFromParcel(source))
                    }
                    list
                }
                val gameInfo: GameInfo? =
                    if (source.readInt() == 0) null else GameInfo.CREATOR.createFromParcel(source)
                val matchBest: ArrayList<MatchBest>? = if (source.readInt() == 0) {
                    null
                } else {
                    val size = source.readInt()
                    val list = ArrayList<MatchBest>(size)
                    for (i in 0 until size) {
                        list.add(MatchBest.CREATOR.createFromParcel(source))
                    }
                    list
                }
                return BkMatchBean(
                    detail,
                    video,
                    gameInfo,
                    matchBest
                )
            }

            // Parcel uses this for arrays of this type; each slot stays null until it is filled.
            override fun newArray(size: Int): Array<BkMatchBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
