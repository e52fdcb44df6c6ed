/*
 * Renders a schedule list with two row kinds: type 1 title rows showing plain text and type 2
 * match rows bound from a ScheduleLiveBean. A full bind sets league, bet count, logos, team names,
 * reservation, reminder and tag views, then hands scores and status to updateHomeScore,
 * updateAwayScore and updateMatchStatus. A partial refresh with map payloads reruns only the
 * helpers flagged by keys 1, 2 and 3. The number typeface is created when the adapter attaches to
 * its RecyclerView, and the score helpers apply it afterwards. Several views depend on
 * KeyAccessChecker codes 4001, 5001 and 6001, and binding exceptions are printed and swallowed.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.util.KeyAccessChecker
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.model.ScheduleLiveBean
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.text.SimpleDateFormat

class ScheduleLiveAdapter : BaseMultiItemQuickAdapter<ScheduleLiveAdapter.ScheduleItem, BaseViewHolder>() {

    /**
     * Maps item type 1 to the title layout and type 2 to the match layout; taps on iv_order are
     * reported through the adapter's child-click listener.
     */
    init {
        addItemType(1, R.layout.adapter_schedule_live_title)
        addItemType(2, R.layout.adapter_schedule_live_item)
        addChildClickViewIds(R.id.iv_order)
    }

    override fun convert(holder: BaseViewHolder, item: ScheduleItem) {
        // The plain bind forwards an empty payload list, so it always takes the full-bind path
        // below.
        convert(holder, item, ArrayList())
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        //字体设置
        numberTypeface = Typeface.createFromAsset(context.assets, "DINMittelschriftStd.otf")
    }

    override fun convert(holder: BaseViewHolder, item: ScheduleItem, payloads: List<Any>) {
        //区分条目类型
        try {
            // Any itemType other than 1 or 2 binds nothing.
            when (item.itemType) {
                1 -> {
                    holder.setText(R.id.tv_title, item.text)
                }
                2 -> {
                    if (payloads.isNotEmpty()) {
                        // Only an empty Map as the first payload falls through to a full bind. A
                        // non-empty map, or a first payload that is not a map at all, takes the
                        // partial path. For example, [mapOf(1 to true)] refreshes only the home
                        // score, while [emptyMap()] rebinds the whole row.
                        val data = payloads[0]
                        val map = data as? Map<*, *>
                        //局部刷新：只有空的 Map 才走完整绑定
                        if (!(map != null && map.isEmpty())) {
                            //赛事数据
                            val match = item.schedule

                            if (match != null) {
                                val isGoing = match.isGoing
                                val isFinished = match.isFinished
                                val isPlaying = match.isPlaying

                                // Every payload is scanned, not only the first. Within each map,
                                // the keys 1, 2 and 3 with the value true select home score, away
                                // score and status; keys with any other value are ignored.
                                for (payload in payloads) {
                                    if (payload is MutableMap<*, *>) {
                                        //更新主队得分
                                        if (payload[1] == true) {
                                            updateHomeScore(holder, match, isGoing, isFinished)
                                        }
                                        //更新客队得分
                                        if (payload[2] == true) {
                                            updateAwayScore(holder, match, isGoing, isFinished)
                                        }
                                        //更新比赛状态
                                        if (payload[3] == true) {
                                            updateMatchStatus(holder, match, isGoing, isPlaying)
                                        }
                                    }
                                }
                            }
                            // Returns even when schedule is null, so a partial refresh never runs
                            // the full bind.
                            return
                        }
                    }
                    val unionTV = holder.getView<TextView>(R.id.tv_leaguename_state3)
                    val bertTV = holder.getView<TextView>(R.id.tv_bet_num)
                    val homeLogoSDV = holder.getView<SimpleDraweeView>(R.id.iv_image_hometeam)
                    val awayLogoSDV = holder.getView<SimpleDraweeView>(R.id.iv_image_visteam)
                    val homeNameTV = holder.getView<TextView>(R.id.tv_team_home)
                    val awayNameTV = holder.getView<TextView>(R.id.tv_team_visitor)
                    val liveReservationIV = holder.getView<SimpleDraweeView>(R.id.iv_live_reservation)
                    val liuxueTV = holder.getView<TextView>(R.id.tv_liuxue)
                    val jiajingTV = holder.getView<TextView>(R.id.tv_jiajing)
                    val orderIV = holder.getView<ImageView>(R.id.iv_order)

                    //赛事数据
                    val match = item.schedule

                    // When schedule is null, none of the match views are touched and they keep
                    // whatever an earlier bind set.
                    if (match != null) {

                        val isImportant = match.isImportant
                        val isGoing = match.isGoing
                        val isFinished = match.isFinished
                        val isUnstarted = match.isUnstarted
                        val isPlaying = match.isPlaying

                        //置顶
                        holder.setVisible(R.id.fl_top, isImportant)
                        // The iv_live_breath view is kept only while the match is going.
                        holder.setGone(R.id.iv_live_breath, !isGoing)
                        unionTV?.isSelected = isImportant
                        unionTV?.text = match.suitableUnionName
                        // The bet count is shown only when is_betting is 1 and bet_num is
                        // non-null; otherwise the view is removed from layout.
                        if (match.is_betting == 1 && match.bet_num != null) {
                            bertTV?.visibility = View.VISIBLE
                            bertTV?.text = match.bet_num
                        } else {
                            bertTV?.visibility = View.GONE
                        }
                        //主队、客队logo（缩略图）
                        if (KeyAccessChecker.isAllowedCode5001()) {
                            val homeLogo = match.home_team_logo
                            // Appends a thumbnail query requesting 54x54 to a non-null logo URL; a
                            // null logo is passed through as null. Logos are not set at all unless
                            // code 5001 is allowed.
                            val homeLogoUri = if (homeLogo != null) "$homeLogo?imageMogr2/thumbnail/54x54" else homeLogo
                            homeLogoSDV.setImageURI(homeLogoUri)
                            val awayLogo = match.away_team_logo
                            val awayLogoUri = if (awayLogo != null) "$awayLogo?imageMogr2/thumbnail/54x54" else awayLogo
                            awayLogoSDV.setImageURI(awayLogoUri)
                        }
                        //主队名称
                        homeNameTV?.text = match.suitableHomeTeamName
                        //客队名称
                        awayNameTV?.text = match.suitableAwayTeamName

                        //直播预约
                        if (!KeyAccessChecker.isAllowedCode4001()) {
                            holder.setVisible(R.id.iv_live_reservation, false)
                        } else {
                            val roomId = match.room?.room_id
                            val avatar = match.room?.user_img

                            // The reservation icon needs an unfinished match and a room with an
                            // id. The room avatar is loaded whenever an id exists, even if the
                            // icon is hidden because the match is finished.
                            holder.setVisible(R.id.iv_live_reservation, !isFinished && roomId != null)
                            if (roomId != null) {
                                liveReservationIV?.setImageURI(avatar)
                            }
                        }

                        //开赛提醒
                        holder.setVisible(R.id.iv_order, isUnstarted)
                        // The selected state mirrors isOrder, and a null isOrder counts as not
                        // ordered; it is only updated while the match is unstarted.
                        if (isUnstarted && orderIV != null) {
                            orderIV.isSelected = match.isOrder == true
                        }

                        if (!KeyAccessChecker.isAllowedCode6001()) {
                            holder.setVisible(R.id.tv_liuxue, false)
                        } else {
                            holder.setVisible(R.id.tv_liuxue, isFinished && match.is_lx == 1)
                        }

                        // Computed whatever the 6001 check returns. tv_match_state2 is then hidden
                        // only when the jiajing tag is actually displayed, meaning the match is
                        // finished, is_jj is 1 and code 6001 is allowed.
                        val isJiajing = isFinished && match.is_jj == 1
                        if (!KeyAccessChecker.isAllowedCode6001()) {
                            holder.setVisible(R.id.tv_jiajing, false)
                        } else {
                            holder.setVisible(R.id.tv_jiajing, isJiajing)
                        }

                        //比赛状态
                        holder.setVisible(R.id.tv_match_state2, if (isJiajing && KeyAccessChecker.isAllowedCode6001()) false else true)
                        // tv_qb and tv_ry are removed from layout unless the matching flag is
                        // exactly 1.
                        holder.setGone(R.id.tv_qb, if (item.schedule?.is_qb == 1) {
                            false
                        } else {
                            true
                        })
                        holder.setGone(R.id.tv_ry, if (item.schedule?.is_ry == 1) {
                            false
                        } else {
                            true
                        })

                        //更新主队得分
                        updateHomeScore(holder, match, isGoing, isFinished)

                        //更新客队得分
                        updateAwayScore(holder, match, isGoing, isFinished)

                        //更新比赛状态
                        updateMatchStatus(holder, match, isGoing, isPlaying)
                    }
                }
            }
        }catch (e: Exception) {
            // An exception part-way through leaves the row partly bound with its earlier values.
            e.printStackTrace()
        }
    }

    /**
     * 更新主队得分
     */
    fun updateHomeScore(holder: BaseViewHolder, match: ScheduleLiveBean, isGoing: Boolean, isFinished: Boolean) {
        // The score is visible while going or finished. While going it uses color_8888FF. When
        // finished, only a strict home win uses the detail color: at 2-1 home shows detail and
        // away shows hint, and at 1-1 both show hint.
        val homeScoreTV = holder.getView<TextView>(R.id.tv_team_score)
        //主队得分
        holder.setVisible(R.id.tv_team_score, isGoing || isFinished)
        if (isGoing) {
            holder.setTextColorRes(R.id.tv_team_score, R.color.color_8888FF)
        } else if (isFinished) {
            if (match.home_score > match.away_score) {
                holder.setTextColorRes(R.id.tv_team_score, R.color.color_text_detail)
            } else {
                holder.setTextColorRes(R.id.tv_team_score, R.color.color_text_hint)
            }
        }
        // Only the home score view gets a selected state while going.
        homeScoreTV.isSelected = isGoing
        if (isGoing || isFinished) {
            homeScoreTV.text = match.home_score.toString()
            homeScoreTV.typeface = numberTypeface
        }

        //主队得分变化后10秒内选中主队名称
        val homeNameTV = holder.getView<TextView>(R.id.tv_team_home)
        // Highlights the home name for 10 seconds after a score change. If the change was at t, a
        // bind at t+9s selects the name, and a bind at t+11s clears the bean's flag so later binds
        // skip the time check. The highlight only changes when the row is rebound.
        if (isGoing && match.isHomeScoreChanged) {
            if (System.currentTimeMillis() - match.homeScoreChangedTime.toLong() < 10000) {
                homeNameTV?.isSelected = true
            } else {
                match.isHomeScoreChanged = false
                homeNameTV?.isSelected = false
            }
        } else {
            homeNameTV?.isSelected = false
        }
    }

    /**
     * 更新客队得分
     */
    fun updateAwayScore(holder: BaseViewHolder, match: ScheduleLiveBean, isGoing: Boolean, isFinished: Boolean) {
        // Mirrors updateHomeScore for the away side, but sets no selected state on the score view.
        val awayScoreTV = holder.getView<TextView>(R.id.tv_team_visitor_score)
        holder.setVisible(R.id.tv_team_visitor_score, isGoing || isFinished)
        //客队得分
        if (isGoing) {
            holder.setTextColorRes(R.id.tv_team_visitor_score, R.color.color_8888FF)
        } else if (isFinished) {
            // The away score gets the detail color only for a strict away win; a draw gives hint
            // on both sides.
            if (match.home_score < match.away_score) {
                holder.setTextColorRes(R.id.tv_team_visitor_score, R.color.color_text_detail)
            } else {
                holder.setTextColorRes(R.id.tv_team_visitor_score, R.color.color_text_hint)
            }
        }
        if (isGoing || isFinished) {
            awayScoreTV.text = match.away_score.toString()
            awayScoreTV.typeface = numberTypeface
        }

        //客队得分变化后10秒内选中客队名称
        val awayNameTV = holder.getView<TextView>(R.id.tv_team_visitor)
        // Same 10-second rule as the home name, using the away change flag and time.
        if (isGoing && match.isAwayScoreChanged) {
            if (System.currentTimeMillis() - match.awayScoreChangedTime.toLong() < 10000) {
                awayNameTV?.isSelected = true
            } else {
                match.isAwayScoreChanged = false
                awayNameTV?.isSelected = false
            }
        } else {
            awayNameTV?.isSelected = false
        }
    }

    /**
     * 更新比赛状态
     */
    fun updateMatchStatus(holder: BaseViewHolder, match: ScheduleLiveBean, isGoing: Boolean, isPlaying: Boolean) {
        val statusTV = holder.getView<TextView>(R.id.tv_match_state3)
        //赛事状态：已开赛显示状态文本，未开赛显示开赛时间
        statusTV?.isSelected = isGoing
        if (isGoing) {
            // game_type 1 builds its text through fbStateStr with the context; any other type
            // shows state_str from the bean.
            if (match.game_type == 1) {
                holder.setText(R.id.tv_match_state3, match.fbStateStr(context))
            } else {
                holder.setText(R.id.tv_match_state3, match.state_str)
            }
        } else {
            // gtime is in seconds and is multiplied by 1000 before formatting as HH:mm in the
            // default time zone.
            statusTV.text = timeFormat.format(match.gtime * 1000L)
        }
        //比赛状态文字颜色
        if (isGoing) {
            holder.setTextColorRes(R.id.tv_match_state2, R.color.color_8888FF)
        } else {
            holder.setTextColorRes(R.id.tv_match_state2, R.color.color_text_hint)
        }
        //比赛状态文字
        if (isGoing) {
            // The going label depends on code 4001, choosing between schedule_going and
            // schedule_going2.
            if (!KeyAccessChecker.isAllowedCode4001()) {
                holder.setText(R.id.tv_match_state2, R.string.schedule_going)
            } else {
                holder.setText(R.id.tv_match_state2, R.string.schedule_going2)
            }
        } else {
            // Read from the bean because only isGoing and isPlaying are passed in.
            val isFinished = match.isFinished
            if (isFinished) {
                holder.setText(R.id.tv_match_state2, R.string.schedule_finished)
            } else {
                holder.setText(R.id.tv_match_state2, R.string.schedule_unstarted)
            }
        }

        // The prime tag needs both isPlaying and the bean's isShowPrime.
        val isShowPrime = isPlaying && match.isShowPrime
        holder.setVisible(R.id.tv_match_prime, isShowPrime)
    }

    /**
     * Set in onAttachedToRecyclerView and applied to score text by both score helpers.
     */
    var numberTypeface: Typeface? = null
    val timeFormat = SimpleDateFormat("HH:mm")

    /**
     * itemType is fixed at construction: type 1 rows read text, and type 2 rows read schedule.
     */
    class ScheduleItem(override val itemType: Int) : MultiItemEntity {
        var text: String? = null // 标题
        var schedule: ScheduleLiveBean? = null // 赛事数据
        var timestamp: Long? = null
    }
}
