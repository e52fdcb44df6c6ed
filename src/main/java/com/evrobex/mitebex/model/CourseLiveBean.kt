/*
 * Carries one live match entry (teams, scores, logos, status and display flags, an optional
 * AnchorMsg and a timestamp) through an Android Parcel. writeToParcel and createFromParcel must
 * handle the same fields in the same order, because the Parcel holds no field names. The anchor is
 * preceded by an int marker that tells the reader whether anchor data follows.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

class CourseLiveBean(
    var gameID: String,
    var time: String,  //直播时间
    var state: String, //直播状态
    var stateText: String, //直播状态显示文字
    var homeScore: String,  //主队得分
    var awayScore: String,  //客队得分
    var homeName: String,  //主队名称
    var awayName: String,  //客队名称
    var homeLogo: String, //主队图片
    var awayLogo: String, //客队图片
    var showSession: String, //是否显示直播场次
    var showVideo: String,//是否是显示视频直播
    var anchorMsg: AnchorMsg?,
    var timestamp: String?,
) : Parcelable {
    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<CourseLiveBean> {
            override fun createFromParcel(source: Parcel): CourseLiveBean {
                // The twelve strings are read back in declaration order. A marker of 0 gives a
                // null anchor and reads no anchor bytes. Any other marker reads an AnchorMsg from
                // the current position before timestamp.
                return CourseLiveBean(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    if (source.readInt() == 0) null else AnchorMsg.CREATOR.createFromParcel(
                        source
                    ) ,
                    source.readString()
                )
            }

            // Parcelable uses this to allocate typed arrays, filled with nulls.
            override fun newArray(size: Int): Array<CourseLiveBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(gameID)
        dest.writeString(time)
        dest.writeString(state)
        dest.writeString(stateText)
        dest.writeString(homeScore)
        dest.writeString(awayScore)
        dest.writeString(homeName)
        dest.writeString(awayName)
        dest.writeString(homeLogo)
        dest.writeString(awayLogo)
        dest.writeString(showSession)
        dest.writeString(showVideo)
        // Writes 1 and then the anchor's own fields, or 0 alone. createFromParcel relies on this
        // marker to stay aligned.
        anchorMsg?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
        // The timestamp is last and may be null; the reader takes it without a null assertion.
        dest.writeString(timestamp)
    }

    /**
     * Returns 0 because no file-descriptor contents are flagged.
     */
    override fun describeContents(): Int {
        return 0
    }
}
