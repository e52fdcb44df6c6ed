/*
 * A basketball score panel that fills the view_bk_situation layout with quarter, overtime and
 * total scores and two percentage rings. The setupView override inflates the layout. After that,
 * setTeamName and setViewData look up child views through a per-instance cache keyed by id and set
 * their text, visibility or ring value. Empty quarter and total scores show as "-". The second and
 * third overtime columns appear only when either team has a nonzero value for them.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.activity.competitiondetails.bean.BkMatchBean
import com.evrobex.mitebex.view.CirclePercentBar
import com.evrobex.mitebex.view.CustomTextView

import kotlin.math.abs

class BkSituationView : SituationView {

    constructor(context: Context) : this(context,null)
    constructor(context: Context, attrs: AttributeSet?) : super(context,attrs)

    /**
     * Child views by id, filled lazily by getCachedView.
     */
    private val viewCache = mutableMapOf<Int, View?>()


    /**
     * The layout is inflated with this view as parent, so findViewById in getCachedView finds its
     * children.
     */
    override fun setupView(context: Context,attrs: AttributeSet?) {
        inflate(context, R.layout.view_bk_situation,this)
    }

    /**
     * Uses the first element of each team's name collection; if the collection is null, the text
     * is set to null.
     */
    fun setTeamName(bkBean: BallInfoBean) {
        getCachedView(R.id.tvH_Name)?.let { (it as TextView).text = bkBean.home_team_name?.get(0) }
        getCachedView(R.id.tvAway_Name)?.let { (it as TextView).text = bkBean.away_team_name?.get(0) }
    }


    private fun getCachedView(viewId: Int): View? {
        // getOrPut treats a stored null as absent, so an id with no matching view is searched
        // again on every call.
        return viewCache.getOrPut(viewId) { findViewById(viewId) }
    }

    /**
     * A null bean or null game_info leaves every view as it was.
     */
    fun setViewData(bean: BkMatchBean?) {
       bean?.let {
           it.game_info?.run {
               getCachedView(R.id.tvHome_1)?.let {   (it as TextView).text = if(home1.isNullOrEmpty())"-" else home1   }
               getCachedView(R.id.tvHome_2)?.let {   (it as TextView).text = if(home2.isNullOrEmpty())"-" else home2   }
               getCachedView(R.id.tvHome_3)?.let {   (it as TextView).text = if(home3.isNullOrEmpty())"-" else home3   }
               getCachedView(R.id.tvHome_4)?.let {   (it as TextView).text = if(home4.isNullOrEmpty())"-" else home4   }
               getCachedView(R.id.tvHome_All)?.let {   (it as CustomTextView).text = if(homeScore.isNullOrEmpty())"-" else homeScore }
               // Only the exact string "0" becomes "-" for the first overtime; any other value is
               // shown as it is.
               if(homeOT1 == "0"){
                   getCachedView(R.id.tvHome_OT1)?.let {   (it as TextView).text = "-"   }
               }else{
                   getCachedView(R.id.tvHome_OT1)?.let {   (it as TextView).text = homeOT1   }
               }

               getCachedView(R.id.tvAway_1)?.let {   (it as TextView).text = if(away1.isNullOrEmpty())"-" else away1  }
               getCachedView(R.id.tvAway_2)?.let {   (it as TextView).text = if(away2.isNullOrEmpty())"-" else away2   }
               getCachedView(R.id.tvAway_3)?.let {   (it as TextView).text = if(away3.isNullOrEmpty())"-" else away3   }
               getCachedView(R.id.tvAway_4)?.let {   (it as TextView).text = if(away4.isNullOrEmpty())"-" else away4   }
               if(awayOT1 == "0"){
                   getCachedView(R.id.tvAway_OT1)?.let {   (it as TextView).text = "-"   }
               }else{
                   getCachedView(R.id.tvAway_OT1)?.let {   (it as TextView).text = awayOT1   }
               }
               // The second overtime column appears when either side has a value other than empty
               // or "0", and the first overtime label then reads "1'OT". Nothing here hides these
               // views again, so once shown they stay visible on later calls.
               if((homeOT2.isNullOrEmpty() || homeOT2 == "0")&& (awayOT2.isNullOrEmpty() || awayOT2=="0")){

               }else{
                   getCachedView(R.id.tvLabelOT1)?.let {   (it as TextView).text = "1'OT"   }
                   getCachedView(R.id.tvLabelOT2)?.let {   (it as TextView).visibility =View.VISIBLE  }
                   getCachedView(R.id.tvHome_OT2)?.let {   (it as TextView).visibility =View.VISIBLE  }
                   getCachedView(R.id.tvAway_OT2)?.let {   (it as TextView).visibility =View.VISIBLE }
                   if(homeOT2 == "0"){
                       getCachedView(R.id.tvHome_OT2)?.let {   (it as TextView).text = "-"   }
                   }else{
                       getCachedView(R.id.tvHome_OT2)?.let {   (it as TextView).text = homeOT2  }
                   }
                   if(awayOT2 == "0"){
                       getCachedView(R.id.tvAway_OT2)?.let {   (it as TextView).text = "-"   }
                   }else{
                       getCachedView(R.id.tvAway_OT2)?.let {   (it as TextView).text = awayOT2  }
                   }
               }

               // Same test for the third overtime, which changes only visibility and text, not the
               // first label.
               if((homeOT3.isNullOrEmpty() || homeOT3 == "0")&& (awayOT3.isNullOrEmpty() || awayOT3=="0")){

               }else{
                   getCachedView(R.id.tvLabelOT3)?.let {   (it as TextView).visibility =View.VISIBLE   }
                   getCachedView(R.id.tvHome_OT3)?.let {   (it as TextView).visibility =View.VISIBLE  }
                   getCachedView(R.id.tvAway_OT3)?.let {   (it as TextView).visibility =View.VISIBLE }
                   if(homeOT3 == "0"){
                       getCachedView(R.id.tvHome_OT3)?.let {   (it as TextView).text = "-"   }
                   }else{
                       getCachedView(R.id.tvHome_OT3)?.let {   (it as TextView).text = homeOT3   }
                   }
                   if(awayOT3 == "0"){
                       getCachedView(R.id.tvAway_OT3)?.let {   (it as TextView).text = "-"   }
                   }else{
                       getCachedView(R.id.tvAway_OT3)?.let {   (it as TextView).text = awayOT3   }
                   }
               }
               getCachedView(R.id.tvAway_All)?.let {   (it as CustomTextView).text = if(awayScore.isNullOrEmpty())"-" else awayScore   }
               getCachedView(R.id.tvAllScore)?.let {   (it as CustomTextView).text = allScore.toString()   }
               getCachedView(R.id.tvHalfScore)?.let {   (it as CustomTextView).text = halfScore.toString()   }
               getCachedView(R.id.tvAllScorePoor)?.let {   (it as CustomTextView).text = allScorePoor.toString()   }
               getCachedView(R.id.tvHalfScorePoor)?.let {   (it as CustomTextView).text = halfScorePoor.toString()   }
               // A null score passes this check and counts as 1 in the formula. Non-numeric text
               // makes toInt throw NumberFormatException. Example: halfScore "70" and allScore
               // "150" give 100*70/(150+70) = 31 after integer division.
               if(allScore != "0" && halfScore != "0"){
                   val availableValue = 100 * abs(halfScore?.toInt() ?: 1) / abs((allScore?.toInt() ?: 1) + abs(halfScore?.toInt() ?: 1))
                   getCachedView(R.id.cpbLeft)?.let {   (it as CirclePercentBar).setValue(availableValue)   }
               }
               // The right ring shows the share of the absolute half gap in the sum of both
               // absolute gaps. Example: halfScorePoor "-6" and allScorePoor "10" give 600/16 =
               // 37.
               if(halfScorePoor != "0" && allScorePoor != "0"){
                   val availableValue = 100 * abs(halfScorePoor?.toInt() ?: 1) / (abs(allScorePoor?.toInt() ?: 1) + abs(halfScorePoor?.toInt() ?: 1))
                   getCachedView(R.id.cpbRight)?.let {   (it as CirclePercentBar).setValue(availableValue)   }
               }
           }
        }

    }

}
