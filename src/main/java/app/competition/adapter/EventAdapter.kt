/*
 * Binds one match event per row. Both the home and away halves of the layout are filled with the
 * same minute, player name, camera icon visibility and event label; is_home then decides which
 * half is visible, and kind picks the label text and the shared center icon.
 */
package app.competition.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.Event

/**
 * 赛事事件Adapter
 */
class EventAdapter : BaseQuickAdapter<Event, BaseViewHolder>(R.layout.item_data_event_msg) {

    override fun convert(helper: BaseViewHolder, item: Event) {
        // Only the exact string "0" shows the away half; any other value, including null, shows
        // the home half.
        val reverse = item.is_home == "0" //是否左右反转

        if (reverse) {
            // setVisible(false) makes the hidden half invisible rather than gone, so it still
            // takes its space in the row.
            helper.setVisible(R.id.ll_home, false)
            helper.setVisible(R.id.ll_away, true)
        } else {
            helper.setVisible(R.id.ll_home, true)
            helper.setVisible(R.id.ll_away, false)
        }

        // 设置时间
        helper.setText(R.id.tv_home_time, item.time + '\'')
        // A time of 45 shows as 45'.
        helper.setText(R.id.tv_away_time, item.time + '\'')

        // 设置球员名称
        helper.setText(R.id.tv_home_player, item.name)
        helper.setText(R.id.tv_away_player, item.name)

        // Both camera icons are gone when video is null, including the one on the hidden half.
        helper.setGone(R.id.iv_home_camera, item.video == null)
        helper.setGone(R.id.iv_away_camera, item.video == null)

        // Known kinds: 1 goal, 2 red card, 3 yellow card, 7 penalty, 8 own goal, 9 second yellow
        // to red, 11 substitution, 13 missed penalty, 14 video referee. Any other kind sets no
        // label or icon, so those views keep whatever a recycled holder last showed.
        when (item.kind) {
            1 -> {
                helper.setText(R.id.tv_home_state, "进球")
                helper.setText(R.id.tv_away_state, "进球")
                helper.setImageResource(R.id.iv_state, R.mipmap.icon_goal)

            }
            2 -> {
                helper.setText(R.id.tv_home_state, "红牌")
                helper.setText(R.id.tv_away_state, "红牌")
                helper.setImageResource(R.id.iv_state, R.mipmap.icon_event_redcard)
            }
            3 -> {
                helper.setText(R.id.tv_home_state, "黄牌")
                helper.setText(R.id.tv_away_state, "黄牌")
                helper.setImageResource(R.id.iv_state, R.mipmap.icon_event_yellowcard)
            }
            7 -> {
                helper.setText(R.id.tv_home_state, "点球")
                helper.setText(R.id.tv_away_state, "点球")
                helper.setImageResource(R.id.iv_state, R.mipmap.icon_patenti)
            }
            8 -> {
                helper.setText(R.id.tv_home_state, "乌龙球")
                helper.setText(R.id.tv_away_state, "乌龙球")
                helper.setImageResource(R.id.iv_state, R.mipmap.icon_owngoal)
            }
            9 -> {
                helper.setText(R.id.tv_home_state, "两黄变红")
                helper.setText(R.id.tv_away_state,"两黄变红")
                helper.setImageResource(R.id.iv_state, R.mipmap.icon_yellow2red)
            }
            11-> {
                helper.setText(R.id.tv_home_state, "换人")
                helper.setText(R.id.tv_away_state, "换人")
                helper.setImageResource(R.id.iv_state, R.mipmap.icon_event_substitution)
            }
            13 -> {
                helper.setText(R.id.tv_home_state, "射失点球")
                helper.setText(R.id.tv_away_state, "射失点球")
                helper.setImageResource(R.id.iv_state, R.mipmap.icon_penalty_fail)
            }
            14 -> {
                helper.setText(R.id.tv_home_state, "视频裁判")
                helper.setText(R.id.tv_away_state,"视频裁判")
                helper.setImageResource(R.id.iv_state, R.mipmap.icon_red_offside)
            }
        }


    }
}
