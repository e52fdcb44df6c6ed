/*
 * Renders a score list with two row kinds: type 1 rows show a group label, and type 2 rows show
 * one MatchScoreBean with league, teams, rankings, live or animation badge, kickoff time, odds,
 * score, status, cards, follow star and select box. A full bind redraws the whole row. A bind with
 * map payloads redraws only the parts whose keys 1 to 5 are true, so scores, status, cards, follow
 * or selection can refresh without touching the rest. Display options come from
 * MatchScoreManager.loadSetting on every bind, and the adapter-wide flags followEnabled and
 * selectMode feed bindFollow and the select box.
 */
package app.live.adapter

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.live.util.MatchScoreManager
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.MatchScoreBean
import java.text.SimpleDateFormat

/**
 * 比分适配器
 *
 */
class MatchScoreAdapter : BaseMultiItemQuickAdapter<MatchScoreAdapter.MatchItem2, BaseViewHolder>(null) {
    /**
     * One list entry: type chooses the layout registered in init (1 is a group header that uses
     * text, 2 is a match row that uses match), and itemType hands it to the library for the
     * view-type lookup.
     */
    class MatchItem2(val type: Int) : MultiItemEntity {
        var text: String? = null
        var match: MatchScoreBean? = null
        override val itemType: Int
            get() = type

    }

    /**
     * When false, and also while selectMode is on, every follow star is hidden.
     */
    var followEnabled = true
    /**
     * Shows the select box on each row; a change appears only on rows rebound in full or with
     * payload key 4 or 5.
     */
    var selectMode = false
    /**
     * Kickoff time as hour:minute in the default time zone.
     */
    private val timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm")

    /**
     * These type numbers must match MatchItem2.type; the star button is registered so that the
     * library reports its taps through the child-click listener.
     */
    init {
        addItemType(1, R.layout.item_match_score_group)
        addItemType(2, R.layout.item_match_score)
        addChildClickViewIds(R.id.star_btn)
    }

    override fun convert(holder: BaseViewHolder, item: MatchItem2) {
        bindMatch(holder, item, ArrayList())
    }

    /**
     * Entry point for partial binds: the library passes the payloads given with an item change,
     * and bindMatch decides between a full and a partial redraw.
     */
    override fun convert(holder: BaseViewHolder, item: MatchItem2, payloads: List<Any>) {
        bindMatch(holder, item, payloads)
    }

    private fun bindMatch(holder: BaseViewHolder, item: MatchItem2, payloads: List<Any>) {
        // Any exception during binding is caught and printed, so a bad row is left partly drawn
        // and the list keeps running.
        try {
            when (item.type) {
                1 -> {
                    holder.setText(R.id.state_text, item.text)
                }

                2 -> {
                    // Width limit in pixels for the ranking-tag choice below. Next, an empty
                    // payload list, or one whose first entry is an empty map, means a full bind;
                    // anything else is handled as a list of partial-update maps.
                    val maxRankingWidth = context.resources.getDimension(R.dimen.dp_48)
                    // 赛事
                    val match = item.match ?: return
                    // 加载配置
                    val setting = MatchScoreManager.loadSetting()
                    // 赛事
                    if (payloads.isEmpty() || payloads[0] is Map<*, *> && (payloads[0] as Map<*, *>).isEmpty()) {
                        // 赛事名称
                        val leagueName = match.leagueNames[setting.language % match.leagueNames.size]
                        // 主队名称
                        val homeName = match.homeNames[setting.language % match.homeNames.size]
                        // 客队名称
                        val awayName = match.awayNames[setting.language % match.awayNames.size]

                        // 赛事名称
                        holder.setText(R.id.league_text, leagueName)
                        // Each name above is picked with setting.language modulo the list size, so
                        // language 3 with two names picks index 1; an empty name list throws and
                        // ends in the catch.
                        holder.setTextColor(R.id.league_text, match.leagueColor)

                        // 主队名称
                        holder.setText(R.id.home_text, homeName)

                        // 客队名称
                        holder.setText(R.id.away_text, awayName)

                        // 主队排名
                        if (!TextUtils.isEmpty(match.homeRanking) && setting.rank) {
                            // 显示排名
                            holder.setText(R.id.home_ranking_text, "[" + match.homeRanking + "]")
                            // Both ranking views get the same text, and the measurement below
                            // leaves only one of them visible.
                            holder.setText(R.id.home_ranking_text2, "[" + match.homeRanking + "]")

                            // 主队名称测量
                            val homeNameText = holder.getView<TextView>(R.id.home_text)
                            val rect = Rect()
                            // Measures the name with the text view's paint, in pixels, so it can
                            // be compared with maxRankingWidth.
                            homeNameText.paint.getTextBounds(homeName, 0, homeName.length, rect)
                            // 计算显示状态
                            val isShortDes = rect.width() > maxRankingWidth
                                    && match.homeRedCard > 0 && match.homeYellowCard > 0
                            // The second tag is used only when the name is wider than the limit
                            // and the team has both red and yellow cards: a 60-pixel name against
                            // a 48-pixel limit with one red and one yellow card hides
                            // home_ranking_text and shows home_ranking_text2.
                            holder.setGone(R.id.home_ranking_text, isShortDes)
                            holder.setGone(R.id.home_ranking_text2, !isShortDes)
                        } else {
                            // With no ranking, or with rankings turned off, both tags are hidden.
                            holder.setGone(R.id.home_ranking_text, true)
                            holder.setGone(R.id.home_ranking_text2, true)
                        }

                        // 客队排名
                        if (!TextUtils.isEmpty(match.awayRanking) && setting.rank) {
                            holder.setText(R.id.away_ranking_text, "[" + match.awayRanking + "]")
                            holder.setText(R.id.away_ranking_text2, "[" + match.awayRanking + "]")

                            // 客队名称测量
                            val awayNameText = holder.getView<TextView>(R.id.away_text)
                            val rect = Rect()
                            // Same rule as for the home team, using the away name and the away
                            // cards.
                            awayNameText.paint.getTextBounds(awayName, 0, awayName.length, rect)
                            // 计算显示状态
                            val isShortDes = rect.width() > maxRankingWidth
                                    && match.awayRedCard > 0 && match.awayYellowCard > 0
                            holder.setGone(R.id.away_ranking_text, isShortDes)
                            holder.setGone(R.id.away_ranking_text2, !isShortDes)
                        } else {
                            holder.setGone(R.id.away_ranking_text, true)
                            holder.setGone(R.id.away_ranking_text2, true)
                        }

                        // A live room comes first: the host avatar shows and the animation icon
                        // hides. Without a room, hasAnimation 1 shows the icon, and any other
                        // value hides both.
                        if (null != match.liveInfo && null != match.liveInfo?.room_id) {
                            holder.getView<SimpleDraweeView>(R.id.user_icon)
                                .setImageURI(match.liveInfo?.user_img)
                            holder.setGone(R.id.user_icon, false)
                            holder.setGone(R.id.gif_image, true)
                        } else {
                            if (match.hasAnimation == 1) {
                                holder.setGone(R.id.user_icon, true)
                                holder.setGone(R.id.gif_image, false)
                            } else {
                                holder.setGone(R.id.user_icon, true)
                                holder.setGone(R.id.gif_image, true)
                            }
                        }

                        // 开赛时间
                        holder.setText(R.id.time_text, timeFormat.format(match.matchTime * 1000))

                        // 指数
                        holder.setGone(R.id.index_image, !setting.index)
                        // Odds are written only when the index option is on; otherwise the view is
                        // hidden, so old odds in a recycled row stay out of sight.
                        if (setting.index) {
                            holder.setText(R.id.index_image, match.odds)
                        }

                        // 轻播
                        holder.setGone(R.id.bct_text, match.isQb != 1)

                        // 融游
                        holder.setGone(R.id.rytools_text, match.isRy != 1)

                        // 比分
                        bindScore(holder, match)

                        // 状态
                        bindStatus(holder, match)

                        // 红黄卡
                        bindCards(holder, match)

                        // 关注
                        bindFollow(holder, match)

                        // 选择模式
                        holder.setGone(R.id.select_image, !selectMode)
                        // isSelected drives the select box's checked look.
                        holder.getView<View>(R.id.select_image).isSelected = match.isSelected
                    } else {
                        // Partial bind: in each map, keys 1 to 5 choose score, status, cards,
                        // follow and selection. Only a value of exactly true triggers a redraw,
                        // and several payloads can add up.
                        for (payload in payloads) {
                            if (payload is MutableMap<*, *>) {
                                // The cast assumes Int keys; a map with other key types finds no
                                // true entries and redraws nothing.
                                val payloadMap = payload as MutableMap<Int, Any>
                                // 比分
                                if (payloadMap[1] == true) {
                                    bindScore(holder, match)
                                }
                                // 状态
                                if (payloadMap[2] == true) {
                                    bindStatus(holder, match)
                                }
                                // 红黄卡
                                if (payloadMap[3] == true) {
                                    bindCards(holder, match)
                                }
                                // 关注
                                if (payloadMap[4] == true) {
                                    bindFollow(holder, match)
                                }
                                // 选择模式
                                if (payloadMap[5] == true) {
                                    holder.setGone(R.id.select_image, !selectMode)
                                    holder.getView<View>(R.id.select_image).isSelected = match.isSelected
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each of the four card counts shows only when it is positive and the card option is on; a
     * zero count, or the option turned off, hides that badge.
     */
    private fun bindCards(holder: BaseViewHolder, match: MatchScoreBean) {
        // 加载配置
        val setting = MatchScoreManager.loadSetting()
        // 主队红卡
        if (match.homeRedCard > 0 && setting.card) {
            holder.setGone(R.id.home_red_card_text, false)
            holder.setText(R.id.home_red_card_text, match.homeRedCard.toString())
        } else {
            holder.setGone(R.id.home_red_card_text, true)
        }

        // 主队黄卡
        if (match.homeYellowCard > 0 && setting.card) {
            holder.setGone(R.id.home_yellow_card_text, false)
            holder.setText(R.id.home_yellow_card_text, match.homeYellowCard.toString())
        } else {
            holder.setGone(R.id.home_yellow_card_text, true)
        }

        // 客队红卡
        if (match.awayRedCard > 0 && setting.card) {
            holder.setGone(R.id.away_red_card_text, false)
            holder.setText(R.id.away_red_card_text, match.awayRedCard.toString())
        } else {
            holder.setGone(R.id.away_red_card_text, true)
        }

        // 客队黄卡
        if (match.awayYellowCard > 0 && setting.card) {
            holder.setGone(R.id.away_yellow_card_text, false)
            holder.setText(R.id.away_yellow_card_text, match.awayYellowCard.toString())
        } else {
            holder.setGone(R.id.away_yellow_card_text, true)
        }
    }

    /**
     * 设置关注
     *
     * @param holder 视图
     * @param match  赛事
     */
    private fun bindFollow(holder: BaseViewHolder, match: MatchScoreBean) {
        // The star is hidden in select mode or when following is off; otherwise it is hidden only
        // for a negative gameState, so -1 hides it and 0 shows it.
        holder.setGone(R.id.star_btn, if (selectMode || !followEnabled) true else match.gameState < 0)
        // isSelected switches the star between its followed and unfollowed look.
        holder.getView<View>(R.id.star_btn).isSelected = match.isFollowed
    }

    /**
     * 设置比分
     *
     * @param holder 视图
     * @param match  赛事
     */
    private fun bindScore(holder: BaseViewHolder, match: MatchScoreBean) {
        // If totalScore is empty, it is built from the numeric scores and stored on the bean, so
        // scores 2 and 1 give 2-1; later binds reuse the stored string.
        if (TextUtils.isEmpty(match.totalScore)) {
            match.totalScore = match.homeScore.toString() + "-" + match.awayScore
        }
        // 比分
        if (match.gameState > 0) {
            // A gameState above 0 shows the score in the accent color, -1 shows it in the primary
            // color, and any other value (0 or below -1) shows vs.
            holder.setTextColorRes(R.id.score_text, R.color.colorAccent)
            holder.setText(R.id.score_text, match.totalScore)
        } else if (match.gameState == -1) {
            holder.setTextColorRes(R.id.score_text, R.color.colorPrimary)
            holder.setText(R.id.score_text, match.totalScore)
        } else {
            holder.setTextColorRes(R.id.score_text, R.color.base_444444)
            holder.setText(R.id.score_text, "vs")
        }

        // 主队变化
        val homeText: TextView? = holder.getView(R.id.home_text)
        // A home goal highlights the name for 10 seconds after homeScoreChangedTime. A bind after
        // that window clears the flag, so a change 4 s ago selects the name and one 12 s ago
        // unselects it.
        if (match.gameState > 0 && match.isHomeScoreChanged) {
            if (System.currentTimeMillis() - match.homeScoreChangedTime < 10 * 1000) {
                homeText?.isSelected = true
            } else {
                match.isHomeScoreChanged = false
                homeText?.isSelected = false
            }
        } else {
            homeText?.isSelected = false
        }

        // 客队变化
        val awayText: TextView? = holder.getView(R.id.away_text)
        // The same 10-second rule applies to the away name.
        if (match.gameState > 0 && match.isAwayScoreChanged) {
            if (System.currentTimeMillis() - match.awayScoreChangedTime < 10 * 1000) {
                awayText?.isSelected = true
            } else {
                match.isAwayScoreChanged = false
                awayText?.isSelected = false
            }
        } else {
            awayText?.isSelected = false
        }

        // 半场
        if (match.gameState != 0 && match.gameState >= -1 && MatchScoreManager
                .loadSetting().half
        ) {
            // The half line shows for a gameState of -1 or above 0 when the half option is on; 0
            // and values below -1 hide it.
            holder.setGone(R.id.half_text, false)

            // 半场比分
            if (TextUtils.isEmpty(match.halfScore)) {
                // Half and corner strings are cached on the bean in the same way as totalScore, so
                // half scores 1 and 0 give 1-0.
                match.halfScore = match.homeHalfScore.toString() + "-" + match.awayHalfScore
            }
            // 角球比分
            if (TextUtils.isEmpty(match.cornerScore)) {
                match.cornerScore = match.homeCornerScore.toString() + "-" + match.awayCornerScore
            }
            // Shown as 半 followed by the half score and 角 followed by the corner score, e.g. 半1-0
            // 角5-3.
            holder.setText(
                R.id.half_text,
                "半${match.halfScore}  角${match.cornerScore}"
            )
        } else {
            holder.setGone(R.id.half_text, true)
        }
    }

    /**
     * 设置状态
     *
     * @param holder 视图
     * @param match  赛事
     */
    private fun bindStatus(holder: BaseViewHolder, match: MatchScoreBean) {
        // Live matches (gameState above 0) get red status text and all others grey; the label
        // itself comes straight from gameStateStr.
        if (match.gameState > 0) {
            holder.setTextColorRes(R.id.state_text, R.color.red_text_color)
        } else {
            holder.setTextColorRes(R.id.state_text, R.color.base_444444)
        }
        holder.setText(R.id.state_text, match.gameStateStr)
        // prime_text uses setVisible, so it keeps its space when hidden, while the views above use
        // setGone.
        holder.setVisible(R.id.prime_text, match.gameState > 0 && match.isShowPrime)
    }
}
