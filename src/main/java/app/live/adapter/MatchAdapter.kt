/*
 * Binds ranked match-tip rows with author avatar and name, an optional recent-record badge, weekly
 * or total winnings, a top-three rank icon, match title and teams, and a review status block.
 * displayMode decides which winnings figure wins when an item has both. The row position drives
 * the rank icon, and checkType picks one of three status layouts or hides the block.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import app.live.util.TextLinkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.model.OkamiFactBean
import java.text.SimpleDateFormat

/**
 * 比赛列表适配器
 */
class MatchAdapter(data: List<OkamiFactBean>?) :
    BaseQuickAdapter<OkamiFactBean, BaseViewHolder>(R.layout.live_item_match, data?.toMutableList()) {

    /**
     * Only the value 2 matters here: it favors total winnings over weekly when an item has both.
     * Any other value favors weekly.
     */
    var displayMode: Int = 0
    /**
     * Separate formatters for match time and creation time, both month-day hour:minute.
     */
    private var matchTimeFormat = SimpleDateFormat("MM-dd HH:mm")
    private var createTimeFormat = SimpleDateFormat("MM-dd HH:mm")

    override fun convert(holder: BaseViewHolder, item: OkamiFactBean) {
        with(holder)
        {
            getView<SimpleDraweeView>(R.id.rt_avatar).setImageURI(
                item.avatar
            )
            setText(R.id.tv_name, item.nickname)
            // A null nearMiddleHigh hides the badge. Otherwise the badge shows count then win, so
            // count 10 and win 7 fill "近10中7".
            if (item.nearMiddleHigh == null) {
                setGone(R.id.rt_middle, true)
            } else {
                setGone(R.id.rt_middle, false)
                val info = item.nearMiddleHigh!!
                val middle = String.format("近%d中%d", info.count, info.win)
                setText(R.id.rt_middle, middle)
            }
            var displayWeek: Boolean = item.weekWinrate != null
            // Total winnings count only when nowWin is present and above zero after toInt.
            var displayTotalAbsorb: Boolean = item.nowWin != null && item.nowWin!!.toInt() > 0

            // Example: weekWinrate 60 and nowWin 120 with displayMode 0 leave only the weekly
            // block. With displayMode 2, only the total and the gold-bean icon show.
            if (displayWeek && displayTotalAbsorb) {
                if (displayMode == 2) {
                    //只显示总吸金
                    displayWeek = false
                } else {
                    //只显示周吸金
                    displayTotalAbsorb = false
                }
            }
            setVisible(R.id.cl_week_absorb_container, displayWeek)
            if (displayWeek) {
                setText(R.id.tv_week_absorb, item.weekWinrate?.toString())
            }

            //是否显示总吸金
            setVisible(R.id.tv_total_absorb, displayTotalAbsorb)
            setVisible(R.id.iv_gold_bean, displayTotalAbsorb)
            if (displayTotalAbsorb) {
                setText(R.id.tv_total_absorb, item.nowWin.toString())
            }

            // Positions 0, 1 and 2 get the one, two and three rank icons. Every later row hides
            // the icon.
            if (layoutPosition < 3) {
                setVisible(R.id.iv_rank, true)
                when (layoutPosition) {
                    0 -> setImageResource(R.id.iv_rank, R.drawable.jqs_rank_one_icon)
                    1 -> setImageResource(R.id.iv_rank, R.drawable.jqs_rank_two_icon)
                    2 -> setImageResource(R.id.iv_rank, R.drawable.jqs_rank_three_icon)
                }
            } else {
                setVisible(R.id.iv_rank, false)
            }

            // matchType 1 is prefixed as football and any other value as basketball, then the
            // title is appended.
            var match = if (item.matchType == 1) "【足球】" else "【篮球】"
            match = StringBuilder(match).append(item.title).toString()
            setText(R.id.tv_type, match)

            setText(R.id.tv_match_type, item.playTypeStr)

            item.gtime?.let {
                // gtime is in seconds, so it is multiplied by 1000 for the formatter's
                // milliseconds. A null gtime leaves this line untouched.
                val time = matchTimeFormat.format(it * 1000)
                val content =
                    StringBuilder(time).append("  ")
                        .append(item.league)
                        .append(' ')
                        .append(item.homeName).append(" VS ").append(item.awayName).toString()
                setText(R.id.tv_time_and_teams, content)
            }

            setText(R.id.tv_assist_time, TextLinkUtils.formatCreateTime(createTimeFormat, item.createTime))

            // checkType 2 and 3 show only the status text, each with its own string. 4 shows the
            // OK icon and the winnings amount with the diamond label instead. Any other value
            // hides the whole status container.
            when (item.checkType) {
                2 -> {
                    setGone(R.id.ll_status_container, false)
                    setGone(R.id.iv_ok, true)
                    setGone(R.id.tv_winner_status, true)

                    setGone(R.id.tv_status, false)
                    setText(R.id.tv_status, R.string.approved_status)
                }
                3 -> {
                    setGone(R.id.ll_status_container, false)
                    setGone(R.id.iv_ok, true)
                    setGone(R.id.tv_winner_status, true)

                    setGone(R.id.tv_status, false)
                    setText(R.id.tv_status, R.string.accepted_status)
                }
                4 -> {
                    setGone(R.id.ll_status_container, false)
                    setGone(R.id.iv_ok, false)
                    setGone(R.id.tv_winner_status, false)
                    setText(R.id.tv_winner_status, "${item.money?.toString()}${context.resources.getString(R.string.text_diamond)}")

                    setGone(R.id.tv_status, true)
                }
             else -> {
                    setGone(R.id.ll_status_container, true)
                }
            }
        }
    }
}
