/*
 * Holds one match's basic details (ids, state, time, team and league names, logos, animation
 * address, support data) as nullable public fields. Names are stored as lists, and the name
 * getters pick one entry through getName using the language setting from MatchScoreManager.
 * Parcelling carries only a marker int, so a bean read back from a parcel has every field null.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import android.os.Parcel
import android.os.Parcelable
import com.alibaba.fastjson.annotation.JSONField
import app.live.util.MatchScoreManager
import java.io.Serializable

class BaseBallInfoBean : Parcelable, Serializable {
    var game_id:Long? =null
    var game_state:Int? =null
    var state_str:String? =null
    var gtime:Long? =null//时间戳
    var home_team_name:List<String>? =null//主队名
    var away_team_name:List<String>? =null//客队名
    var union_name:List<String>? =null//联赛名
    var home_team_logo:String? =null//主队logo
    var away_team_logo: String? = null//客队logo
    var home_team_id:String? =null//主队id
    var away_team_id:String? =null//客队id
    var flashUrl:String? =null//动画地址
    var teamSupport:TeamSupport? =null//球队支持
    var hasPredict:Int? =null


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseBallInfoBean> = Creator()

    }

    class Creator : Parcelable.Creator<BaseBallInfoBean> {
        override fun createFromParcel(parcel: Parcel): BaseBallInfoBean {
            // Consumes the one int that writeToParcel writes, so reads stay in step with writes.
            parcel.readInt()
            return BaseBallInfoBean()
        }

        override fun newArray(size: Int): Array<BaseBallInfoBean?> = arrayOfNulls(size)
    }

    constructor()

    // Picks the name for the current language, falling back to the first entry
    @JSONField(serialize = false)
    private fun getName(name:List<String>?):String{
        if(name==null || name.isEmpty()) return ""
        // The language setting is used directly as the list index: with names [a, b, c], language
        // 1 gives b and language 5 falls back to a.
        var index = MatchScoreManager.loadSetting().language
        if(index>=name.size) return name[0]
        return name[index]
    }

    /**
     * serialize = false keeps fastjson from writing these derived names as extra JSON properties.
     */
    @JSONField(serialize = false)
    fun getHomeTeamName(): String {
        return getName(home_team_name)
    }
    @JSONField(serialize = false)
    fun getAwayTeamName(): String {
        return getName(away_team_name)
    }

    @JSONField(serialize = false)
    fun getUnionName(): String {
        return getName(union_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    // Only a marker value is parcelled; the fields are not written
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(1)
    }

}
