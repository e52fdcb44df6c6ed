/*
 * Carries one recommender's profile and room summary across Android Parcels. writeToParcel emits
 * the fields in declaration order, and the nested Creator reads them back in exactly that order,
 * so both sides must be changed together. The nullable Int and Long are each sent as a 0/1 marker,
 * followed by the value only when the marker is 1.
 */
package com.evrobex.mitebex.model

import android.os.Parcel
import android.os.Parcelable

data class RecommendBean(
        val avatar: String?,
        val checkType: Int?,
        val label: String?,
        val nickname: String?,
        val title: String?,
        val uid: String?,
        val roomId: Long?,
        val weekWinrate: String?
):Parcelable{

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(avatar)
            // nullable values are preceded by a presence flag
            if (checkType == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(checkType)
            }
            parcel.writeString(label)
            parcel.writeString(nickname)
            parcel.writeString(title)
            parcel.writeString(uid)
            if (roomId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(roomId)
            }
            parcel.writeString(weekWinrate)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<RecommendBean> {
            /**
             * Each read consumes the next value, so the argument order here mirrors writeToParcel;
             * for example, a null checkType reads only its 0 marker and then moves straight on to
             * label.
             */
            override fun createFromParcel(parcel: Parcel): RecommendBean {
                return RecommendBean(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString())
            }

            override fun newArray(size: Int): Array<RecommendBean?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RecommendBean> = Creator()
        }
}
