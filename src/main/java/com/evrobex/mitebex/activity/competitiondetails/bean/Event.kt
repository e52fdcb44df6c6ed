/*
 * A match event that can travel either as a Parcelable or through Java serialization, and the two
 * paths are independent. Its parcel layout is id, is_home, a flagged kind, name, time and a
 * flagged VideoMsg. createFromParcel must consume them in that exact order.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

data class Event(
    val id: Long,
    val is_home: String?,
    val kind: Int?,
    val name: String?,
    val time: String?,
    var video: VideoMsg?

):Parcelable, Serializable{
    override fun describeContents(): Int {
        return 0;
    }

    // Nullable values are preceded by a 0/1 presence flag
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(is_home)
        // kind is a nullable Int, and writeInt cannot store null, so a flag comes first.
        val kind = this.kind
        if (kind == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(kind)
        }
        dest.writeString(name)
        dest.writeString(time)
        val video = this.video
        if (video == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            video.writeToParcel(dest, flags)
        }
    }
companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Event> = object : Parcelable.Creator<Event> {
        override fun createFromParcel(source: Parcel): Event {
            return Event(
                source.readLong(),
                source.readString(),
                if (source.readInt() == 0) null else source.readInt(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) VideoMsg.CREATOR.createFromParcel(source) else null
            )
        }

        override fun newArray(size: Int): Array<Event?> {
            return arrayOfNulls(size)
        }
    }
}
}
