/*
 * Marks which of the team's matches the user has reserved: reservations parsed from the response
 * are matched by game_id against each ScheduleBean's matchId in every month group of the
 * fragment's adapter, and then that whole adapter is redrawn.
 */
package app.live.handlers.teamdetail

import app.live.util.MatchScoreManager
import app.live.util.ResultCallback
import com.evrobex.mitebex.model.TwoDArrayDataResult

class TeamScheduleCallback(val fragment: TeamScheduleFragment, clazz: Class<TwoDArrayDataResult>) :
    ResultCallback<TwoDArrayDataResult>(clazz) {

    override fun handleData(response: TwoDArrayDataResult) {
        val scheduleBeanItems = MatchScoreManager.parseScheduleList(response.data)
        // 比赛在已预约列表中即标记为已预约
        if (scheduleBeanItems.isNotEmpty()) {
            for (teamDateAdapter in fragment.mAdapter.data) {
                val listBeans = teamDateAdapter.lists
                if (listBeans != null) {
                    for (bean in listBeans) {
                        bean.scheduleReserves = scheduleBeanItems.any { it.game_id == bean.matchId }
                    }
                }
            }
        }
        fragment.mAdapter.notifyDataSetChanged()
    }

}
