/*
 * Binds one player per row: name, number with position, a photo loaded by SimpleDraweeView, and
 * icons for the player's match events. When the event list is present, PlayerEventContainer turns
 * it into goal, card and substitution flags that decide which icons show.
 */
package app.competition.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.PlayerEventContainer
import com.evrobex.mitebex.activity.competitiondetails.bean.PlayerMsg

/**
 * 球员信息Adapter
 */
class PlayerMsgAdapter : BaseQuickAdapter<PlayerMsg, BaseViewHolder>(R.layout.item_data_player) {
    override fun convert(helper: BaseViewHolder, item: PlayerMsg) {
        helper.setText(R.id.tv_player_msg_name, item.player_name)
        val position = item.player_info?.position ?: ""
        // A null player_info or position gives an empty position: number 10 shows as "10.".
        helper.setText(R.id.tv_player_msg_post, "${item.number}.$position")

        val sdv = helper.getView<SimpleDraweeView>(R.id.iv_player)
        sdv.setImageURI(item.player_info?.player_logo)

        val event = item.event
        // A null or empty list hides all six event views so a recycled row shows none.
        if (event == null || event.isEmpty()) {
            helper.setGone(R.id.iv_goal_type, true)
            helper.setGone(R.id.tv_goal_count, true)
            helper.setGone(R.id.iv_yellow_card, true)
            helper.setGone(R.id.iv_red_card, true)
            helper.setGone(R.id.iv_change_yellow_red_card, true)
            helper.setGone(R.id.iv_change_up, true)
        } else {
            val eventGizmo = PlayerEventContainer(item.event, true)
            helper.setGone(R.id.iv_goal_type, eventGizmo.goalNum == 0)
            // The count shows only from two goals: goalNum 2 gives "x2", while one goal shows just
            // the icon.
            helper.setGone(R.id.tv_goal_count, eventGizmo.goalNum <= 1)
            if (eventGizmo.goalNum > 0) {
                helper.setImageResource(R.id.iv_goal_type, eventGizmo.resByGoalType)
                if (eventGizmo.goalNum > 1) {
                    helper.setText(R.id.tv_goal_count, 'x'.plus(eventGizmo.goalNum.toString()))
                }
            }
            helper.setGone(R.id.iv_yellow_card, !eventGizmo.hasYellowCard)
            helper.setGone(R.id.iv_red_card, !eventGizmo.hasRedCard)
            helper.setGone(R.id.iv_change_yellow_red_card, !eventGizmo.hasYellowToRed)
            helper.setGone(R.id.iv_change_up, !eventGizmo.changeUp)
        }
    }
}
