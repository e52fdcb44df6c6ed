/*
 * Condenses a player's lineup events into a goal count, a goal-type code and card and substitution
 * flags, all set once in the constructor. resByGoalType and isEmpty only read those fields
 * afterwards. A null or empty list leaves every field at its default.
 */
package com.evrobex.mitebex.activity.competitiondetails.bean

import androidx.annotation.DrawableRes
import com.evrobex.mitebex.R

/**
 * 选手某个位置的统计
 */
class PlayerEventContainer (events: MutableList<out LineupEventBean>?, isbackup: Boolean) {
    /**
     * Counts each event of kind 1, 7 or 8, so repeated events add up.
     */
    var goalNum: Int = 0
    var goalType: Int = 0 //0-无进球，1-只有点球进球，2-只有乌龙-进球，3-有普通进球
    var hasYellowCard: Boolean = false
    var hasRedCard: Boolean = false
    var hasYellowToRed: Boolean = false
    var changeUp: Boolean = false
    var changeDown: Boolean = false

    @get:DrawableRes
    val resByGoalType: Int
        get() = when (goalType) {
            1 -> R.drawable.icon_goal_penalty
            2 -> R.drawable.icon_goal_own
            else -> R.drawable.icon_goal
        }

    init {
        if (!events.isNullOrEmpty()) {
            for (item in events) {
                val kind = item.kind
                if (kind == 1
                    || kind == 7
                    || kind == 8
                ) {
                    goalNum++
                    when (kind) {
                        1 -> {
                            goalType = 3
                        }
                        7 -> {
                            // The code only moves upward: events [7, 8] go from 0 to 1 to 3, so a
                            // mix of kinds 7 and 8 also ends at 3, and once at 3 nothing lowers
                            // it.
                            when (goalType) {
                                0 -> goalType = 1
                                2 -> goalType = 3
                            }
                        }
                        8 -> {
                            when (goalType) {
                                0 -> goalType = 2
                                1 -> goalType = 3
                            }
                        }
                    }
                } else if (kind == 3) {
                    hasYellowCard = true
                } else if (kind == 2) {
                    hasRedCard = true
                } else if (kind == 9) {
                    hasYellowToRed = true
                } else if (kind == 11) {
                    // The isbackup argument alone picks which flag a kind 11 event sets, so one
                    // container never gets both.
                    if (isbackup) {
                        changeUp = true
                    } else {
                        changeDown = true
                    }
                }
            }
        }
    }

    /**
     * True only when no event matched a handled kind; events of other kinds are ignored.
     */
    fun isEmpty(): Boolean = 0 == goalType && 0 == goalNum
            && !hasYellowCard && !hasRedCard && !hasYellowToRed && !changeUp && !changeDown
}
