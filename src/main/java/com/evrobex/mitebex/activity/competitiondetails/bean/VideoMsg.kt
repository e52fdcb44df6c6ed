package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

/**
 * A video of a match: a live room (video_type "3", id is the room id) or a highlight (link_type
 * "1" plays link_url in the app, others open it outside). For a live room event_id holds the
 * viewer count.
 */
data class VideoMsg(
    var id: String? = null,
    var title: String? = null,
    var image: String? = null,
    var video_type: String? = null,
    var event_id: String? = null,
    var link_type: String? = null,
    var link_url: String? = null
) : Parcelable, Serializable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(video_type)
        parcel.writeString(event_id)
        parcel.writeString(link_type)
        parcel.writeString(link_url)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<VideoMsg> {
        override fun createFromParcel(parcel: Parcel): VideoMsg = VideoMsg(
            parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
            parcel.readString(), parcel.readString(), parcel.readString()
        )

        override fun newArray(size: Int): Array<VideoMsg?> = arrayOfNulls(size)
    }
}
