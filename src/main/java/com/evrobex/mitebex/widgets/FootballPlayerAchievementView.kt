/*
 * Shows a football player's match events as small icons: goal, yellow card, red card,
 * yellow-to-red and substitution. The layout is inflated in init, and setData then turns on the
 * icons that the given PlayerEventContainer calls for.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.PlayerEventContainer
import kotlinx.android.synthetic.main.view_player_achievement.view.*

/**
 * 足球球员球场比赛成绩图标显示
 */
class FootballPlayerAchievementView : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context) : super(context)

    init {
          inflate(context, R.layout.view_player_achievement, this)

        }

    fun setData(ec: PlayerEventContainer){
        // Any goal shows the icon from resByGoalType, but the count label appears only from two
        // goals up; for example, goalNum 3 shows "x3".
        if (ec.goalNum>0) {
            ivAchievementGoal?.visibility = View.VISIBLE
            val goalTypeRes = ec.resByGoalType;
            ivAchievementGoal.setImageResource(goalTypeRes)
        }
        if (ec.goalNum > 1) {
            tvAchievementGoalNum?.visibility = View.VISIBLE
            tvAchievementGoalNum.text = "x${ec.goalNum}"
        }
        if (ec.hasYellowCard) {
            ivAchievementYellowCard?.visibility = View.VISIBLE
        }
        if (ec.hasRedCard) {
            ivAchievementRedCard?.visibility = View.VISIBLE
        }
        if (ec.hasYellowToRed) {
            ivReplacementYellowToRed?.visibility = View.VISIBLE
        }
        // Either substitution flag shows the arrow. Only changeDown swaps in the larrow image, so
        // when both flags are set larrow wins, and changeUp alone keeps the layout's image.
        if (ec.changeUp||ec.changeDown){
            ivAchievementReplacement?.visibility = View.VISIBLE
            if (ec.changeDown)
            ivAchievementReplacement?.setImageResource(R.mipmap.larrow)
        }
    }

}
