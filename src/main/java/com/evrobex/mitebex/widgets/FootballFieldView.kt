/*
 * Draws both teams' lineups on a drawn pitch: a player badge for each player and, where a player
 * has events, an event strip beside the badge. The first layout pass records the view width and
 * posts removePlayerViews then bindLineupData. bindLineupData marks the top-rated player across
 * both teams. It then turns each team's formation string into points on a fixed reference pitch,
 * scales them to the real width and hands them to addPlayerViews. The home team is placed from the
 * top and the away team is mirrored from the bottom. Tapping a badge opens a player detail dialog
 * through fragmentManager.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.graphics.PointF
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.LineupBean
import com.evrobex.mitebex.activity.competitiondetails.bean.PlayerEventContainer
import com.evrobex.mitebex.activity.competitiondetails.bean.PlayerMsg
import com.evrobex.mitebex.view.CustomTextView
import app.ui.dialog.PlayerDetailFragment

/**
 * 足球场阵容view
 */
class FootballFieldView(
    context: Context, attrs: AttributeSet, defStyle: Int
) : RelativeLayout(context, attrs, defStyle) {


    /**
     * Stays 0 until onLayout runs; with 0 the scale in computePositions is 0 and every badge would
     * collapse to the same corner.
     */
    var viewWidth = 0

    /**
     * Must be set before the first layout pass for the players to be drawn automatically.
     */
    var lineup: LineupBean? = null // 阵容数据

    init {
        inflate(context, R.layout.widget_football_field, this)
    }

    /**
     * 添加球员
     */
    fun addPlayerViews(players: List<PlayerMsg>?, positions: List<PointF>) {

        // Nothing is added unless there is exactly one point per player. A formation like 4-4-2
        // yields 11 points, so the lineup must hold 11 players.
        if (players == null || players.size != positions.size) return

        // The event strip is offset right by this width and down by this space from its player's
        // badge position.
        val achievementBgWidth = context.resources.getDimension(R.dimen.dp91)
        val space = context.resources.getDimension(R.dimen.dp10)

        for (i in positions.indices) {
            val playerView = FootballPlayerView(context)
            val data = players[i]

            playerView.getCachedView(R.id.sdvPlayerAvatar)?.let {
                val sdvLogo = it as SimpleDraweeView
                sdvLogo.setImageURI(data.player_info?.player_logo)
            }

            playerView.getCachedView(R.id.tvPlayerNum)?.let {
                val tvNum = it as TextView
                tvNum.text = data.number
            }

            playerView.getCachedView(R.id.tvPlayerName)?.let {
                val tvPlayerName = it as TextView
                tvPlayerName.text = data.player_name
            }


            // A player with no rating has the rating label hidden rather than left blank.
            if (TextUtils.isEmpty(data.player_detail?.rating)) {
                playerView.getCachedView(R.id.ctvPlayerRating)?.let {
                    val ctvPlayerRating = it as CustomTextView
                    ctvPlayerRating.visibility = View.GONE
                }
            } else {
                playerView.getCachedView(R.id.ctvPlayerRating)?.let {
                    val ctvPlayerRating = it as CustomTextView
                    ctvPlayerRating.text = data.player_detail?.rating
                }
            }

            // Only the player flagged in bindLineupData gets the highlighted background, the
            // leading star icon and the wider padding.
            if (data.isHightestScore) {
                playerView.getCachedView(R.id.ctvPlayerRating)?.let {
                    val ctvPlayerRating = it as CustomTextView
                    ctvPlayerRating.setBackgroundResource(R.drawable.bg_btn_match_ss)
                }
                //需设置此行代码让下方代码生效
                val drawable = playerView.context.getDrawable(R.mipmap.ic_player_start)
                // setCompoundDrawables draws only drawables that already have bounds, which is why
                // they are taken from the drawable's own minimum size.
                drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)

                (playerView.getCachedView(R.id.ctvPlayerRating) as CustomTextView).setCompoundDrawables(
                    drawable, null, null, null
                )

                (playerView.getCachedView(R.id.ctvPlayerRating) as CustomTextView).compoundDrawablePadding =
                    playerView.context.resources.getDimension(R.dimen.dp10).toInt()

                playerView.getCachedView(R.id.ctvPlayerRating)?.let {
                    val ctvPlayerRating = it as CustomTextView
                    ctvPlayerRating.setPadding(
                        playerView.context.resources.getDimension(R.dimen.dp8).toInt(),
                        0,
                        playerView.context.resources.getDimension(R.dimen.dp14).toInt(),
                        0
                    )
                }


            }

            // Positions are applied as left and top margins, so each point is the badge's top-left
            // corner inside this RelativeLayout.
            val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(
                positions[i].x.toInt(), positions[i].y.toInt(), 0, 0
            )
            playerView.layoutParams = layoutParams
            addView(playerView)

            // No dialog is shown if fragmentManager was never set or the player has no detail
            // data.
            playerView.setOnClickListener {

                val supportFragmentManager = fragmentManager
                if (null == supportFragmentManager || null == data.player_detail) {
                    return@setOnClickListener
                }
                PlayerDetailFragment.newInstance(data).show(supportFragmentManager, "football_player")
            }

            val playerAchievements = data.event
            // Players with no events get no event strip.
            if (playerAchievements.isNullOrEmpty()) continue
            val achievementsContainer = PlayerEventContainer(playerAchievements, false)

            val achievement = FootballPlayerAchievementView(context)
            achievement.setData(achievementsContainer)
            //支持wrap_content
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

            // Places the strip to the right of the badge and slightly lower, using the dimensions
            // read before the loop.
            params.setMargins(
                (positions[i].x + achievementBgWidth).toInt(),
                (positions[i].y + space).toInt(),
                0,
                0
            )

            achievement.layoutParams = params
            addView(achievement)
        }
    }

    /**
     * 计算球员在球场上的位置
     * @param formation 阵型 如：4-4-2
     * @param side true:主队, false: 客队
     * @return 泛型List<PointF>
     */
    @Suppress("SameParameterValue")
    fun computePositions(formation: String?, side: Boolean): List<PointF> {
        // Points are first built on a reference pitch in unscaled units and only converted to view
        // pixels at the end.
        val positionList = ArrayList<PointF>()
        val resultPositions = ArrayList<PointF>()

        var inputString = formation
        // A null or empty formation falls back to 4-4-2.
        if (formation.isNullOrEmpty()) {
            inputString = "4-4-2"
        }
        //构建阵型坐标点
        val nums = inputString!!.split("-")

        // 场地宽高
        val fieldWidth = 365f - 8 // 宽度，减掉控件左右各4的margin
        // The reference pitch measures 357 by 975 units once its margins are removed; these
        // margins are added back when scaling.
        val fieldHeight = 1041f - 33 * 2 // 高度，减掉控件上下各33的margin

        // 守门员的y坐标
        var height = 47.5f
        // The goalkeeper is always first and is centred horizontally at x 178.5, y 47.5.
        positionList.add(PointF(fieldWidth / 2, height)) // 第一个是守门员的位置

        // 给所有的非守门员球员分配位置
        for (i in nums.indices) {
            // With three lines, each row sits 119 units below the previous one, otherwise 89
            // units. A blank segment such as the middle of "4--2" still moves the row down but
            // places nobody.
            height += if (nums.size == 3) 119f else 89f // 统一y坐标

            // 空了，则跳过
            if (nums[i].isBlank()) continue

            // A segment that is not a number makes toInt throw.
            val playerCount = nums[i].toInt() // 本排球员数量

            // 本排两侧的留白, 由球员数量决定
            val leftOffset = when (playerCount) {
                // Side margin for a row: 26 for four players, so 4-4-2 gives gap = (357 - 52 -
                // 260) / 3 = 15. Counts outside 2 to 5 use 146.
                2 -> 64
                3 -> 48
                4 -> 26
                5 -> 8
                else -> 146
            }

            // 控件间的间距: 剩余空间(总宽度 - 两侧留白 - 总控件宽) / (count - 1)个间距
            val gap =
                if (playerCount > 1) (fieldWidth - leftOffset * 2 - 65 * playerCount) / (playerCount - 1) else 0f

            // 同一排里依次排列的球员
            for (j in 0 until playerCount) {
                // Fills the row from the right. For four players x comes out as 297, 217, 137 and
                // 57; a single player with gap 0 lands at 177.
                positionList.add(PointF(fieldWidth - ((65 + gap) * j + leftOffset + 32 + 2), height))
            }
        }

        // The scale is the real width over the full reference width of 365. With viewWidth 730 the
        // scale is 2, and the goalkeeper's left edge is 365 minus half the badge size.
        val scale =
            viewWidth / (fieldWidth + 8) // 以自定义view宽度尺寸/场地宽度，得到缩放比例
        val currentSize = context.resources.getDimension(R.dimen.dp41) // 球员控件尺寸
        positionList.forEach {
            // 放大所有数据, 再偏移半个控件尺寸让view居中
            var left = (it.x + 4) * scale - currentSize / 2
            // Away rows are mirrored as 975 minus y, so their goalkeeper sits near the bottom
            // edge.
            var top = if (side) it.y else fieldHeight - it.y
            top = (top + 33) * scale - currentSize / 2
            resultPositions.add(PointF(left, top))
        }
        return resultPositions
    }

    /**
     * 绑定数据
     */
    fun bindLineupData() {

        // 先双方阵型拿到所有球员做个查询, 找到最高分的球员, 后续创建时使用
        val allPlayerTemp = ArrayList<PlayerMsg>()
        // Both teams are pooled, so only one player in the whole match is flagged.
        lineup?.home_lineup?.let { allPlayerTemp.addAll(it) }
        lineup?.away_lineup?.let { allPlayerTemp.addAll(it) }

        var maxScore = 0f
        var maxScorePlayer: PlayerMsg? = null

        allPlayerTemp.forEach {
            // Players with a null or empty rating are skipped; a non-numeric rating makes toFloat
            // throw.
            val itsScore = it.player_detail?.rating?.ifEmpty { null }?.toFloat() ?: return@forEach
            // The strict comparison from 0 means ratings of 0 or less are never chosen. On ties
            // the earliest player wins, with home players checked first.
            if (itsScore > maxScore) {
                maxScorePlayer = it
                maxScore = itsScore
            }
        }

        // The flag is read by addPlayerViews, so it must be set before the players are added
        // below.
        maxScorePlayer?.isHightestScore = true


        //主队
        val homeTrim = lineup?.home_type?.trim()
        //计算各个球员所在的位置
        val homePositions = computePositions(homeTrim, true)
        //添加球员到球场
        addPlayerViews(lineup?.home_lineup, homePositions)

        //客队
        val awayTrim = lineup?.away_type?.trim()
        // The same steps as for the home team, with side false so the points are mirrored.
        val awayPositions = computePositions(awayTrim, false)
        addPlayerViews(lineup?.away_lineup, awayPositions)

        // The label views are looked up through the cache, and any that cannot be found are
        // skipped.
        findCachedChild(R.id.tvFieldHomeCoach)?.let {
            val tvHomeCoach = it as TextView
            tvHomeCoach.text =
                "${context.getString(R.string.home_coach)}：${lineup?.home_coach}"
        }

        findCachedChild(R.id.tvFieldHomeFormation)?.let {
            val tvHomeFormation = it as TextView
            tvHomeFormation.text =
                "${context.getString(R.string.home_formation)}：${lineup?.home_type}"
        }

        findCachedChild(R.id.tvFieldAwayCoach)?.let {
            val tvAwayCoach = it as TextView
            tvAwayCoach.text =
                "${context.getString(R.string.away_coach)}：${lineup?.away_coach}"
        }

        findCachedChild(R.id.tvFieldAwayFormation)?.let {
            val tvAwayFormation = it as TextView
            tvAwayFormation.text =
                "${context.getString(R.string.home_formation)}：${lineup?.away_type}"
        }
    }

    fun removePlayerViews() {

        // Walks from the end so removing a child does not shift the indices still to be visited.
        // Only player badges and event strips are removed, and the inflated pitch layout stays.
        for (index in childCount - 1 downTo 0) {
            val childAt = getChildAt(index)
            if (childAt is FootballPlayerView || childAt is FootballPlayerAchievementView) {
                removeView(childAt)
            }
        }
    }
    var firstLayout = true

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        super.onLayout(changed, l, t, r, b)
        // The width is refreshed on every layout pass, but players are placed from it only once,
        // through the branch below.
        viewWidth = r - l // 取得宽度
        // 等待界面初次加载时, 这个方法会被调用, 这时尺寸才被确定, 拿到了尺寸才能确定人的位置
        if (firstLayout && lineup != null) post {
            removePlayerViews()
            bindLineupData()
        }
        // This is cleared even when lineup was null, so a lineup set after the first layout is not
        // drawn by this method.
        firstLayout = false
    }


    /**
     * The two-argument constructor used for XML inflation, which passes a default style of 0.
     */
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Must be set by the host for tapping a player to open the detail dialog.
     */
    var fragmentManager: FragmentManager? = null

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * The same caching as in FbSituationView: only views that are found are stored, keyed by id.
     */
    fun findCachedChild(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) viewCache[id] = view
        }
        return view
    }


}
