/*
 * Lays out a knockout bracket from a Match16Bean: eight outer cup views for the sixteen-team
 * round, four middle views, two inner views, and a central final with team names, logos and either
 * a score or a kickoff time. bindMatchData is the entry point. It clears every slot and fills the
 * final. It then calls advanceWinners twice, so each earlier round is reordered to line up under
 * the next round's pairings. Finally bindGameData copies the games into views by index. initLayout
 * runs from init and changes styling and the title's click action depending on whether the hosting
 * context is WorldCupTopicsActivity.
 */
package com.evrobex.mitebex.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.widget.NestedScrollView
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.teamdetail.FootBallTeamDetailActivity
import com.evrobex.mitebex.activity.worldcup.WorldCupTopicsActivity
import com.evrobex.mitebex.model.GameBean
import com.evrobex.mitebex.model.Match16Bean
import com.evrobex.mitebex.view.MainDataChildCupView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.regex.Pattern
import org.jetbrains.anko.internals.AnkoInternals

class Cup16TopView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    init {
        initLayout()
    }

    /**
     * Must run before any lookup, because every findViewById in this class relies on the children
     * inflated from item_cup16_top. Inside the topics page the title is hidden and the backgrounds
     * are recolored, so the title never links to the page that is already open.
     */
    fun initLayout() {
        View.inflate(context, R.layout.item_cup16_top, this)
        if (context is WorldCupTopicsActivity) {
            setTitleVisibility(View.GONE)
            setViewBackgroundResource(R.color.color_334282)
        } else {
            // Outside the topic page the title shows and opens it.
            findViewById<TextView>(R.id.tvTitle)!!.setOnClickListener { AnkoInternals.internalStartActivity(context, WorldCupTopicsActivity::class.java, arrayOf()) }
        }
    }

    /**
     * Applies one color resource to the scroll container and to all fourteen bracket views of the
     * three rounds. Any view the layout lacks is skipped by the safe call instead of failing.
     */
    private fun setViewBackgroundResource(@ColorRes colorId: Int) {
        findViewById<NestedScrollView>(R.id.nsvScrollView)!!
            .setBackgroundResource(colorId)
        listOf(
            findViewById<MainDataChildCupView>(R.id.vTop1),
            findViewById(R.id.vTop2),
            findViewById(R.id.vTop3),
            findViewById(R.id.vTop4),
            findViewById(R.id.vBottom1),
            findViewById(R.id.vBottom2),
            findViewById(R.id.vBottom3),
            findViewById(R.id.vBottom4)
        )
            .forEach { it?.setViewBackgroundResource(colorId) }
        listOf(
            findViewById<MainDataChildCupView>(R.id.vTop1_1),
            findViewById(R.id.vTop1_2),
            findViewById(R.id.vBottom1_1),
            findViewById(R.id.vBottom1_2)
        ).forEach { it?.setViewBackgroundResource(colorId) }
        listOf(
            findViewById<MainDataChildCupView>(R.id.vTop2_1),
            findViewById(R.id.vBottom2_1)
        ).forEach { it?.setViewBackgroundResource(colorId) }
    }

    private fun setTitleVisibility(isVisibility: Int) {
        findViewById<TextView>(R.id.tvTitle)!!.visibility = isVisibility
    }

    /**
     * Pairs games with views by position: game n goes to view n. Games beyond the view count are
     * ignored, and views beyond the game count keep whatever resetViews left in them. A null list
     * returns at once, and a null view at a used index throws from the !! assertion.
     */
    fun bindGameData(
        dataList: List<GameBean>?,
        viewList: List<MainDataChildCupView?>
    ) {
        dataList ?: return
        for (index in dataList.indices) {
            if (index < viewList.size) {
                viewList[index]!!.data = dataList[index]
            }
        }
    }

    /**
     * 设置总数据(2/4/8/16)
     */
    @SuppressLint("SetTextI18n")
    fun bindMatchData(bean: Match16Bean) {
        // The three lists run from the outer round inward: eight views for top16, four for top8
        // and two for top4. Their order is the slot order that advanceWinners produces and
        // bindGameData follows.
        val dataViewList: List<MainDataChildCupView?> = listOf(
            findViewById(R.id.vTop1),
            findViewById(R.id.vTop2),
            findViewById(R.id.vTop3),
            findViewById(R.id.vTop4),
            findViewById(R.id.vBottom1),
            findViewById(R.id.vBottom2),
            findViewById(R.id.vBottom3),
            findViewById(R.id.vBottom4)
        )
        val middleDataViewList: List<MainDataChildCupView?> = listOf(
            findViewById(R.id.vTop1_1),
            findViewById(R.id.vTop1_2),
            findViewById(R.id.vBottom1_1),
            findViewById(R.id.vBottom1_2)
        )
        val lastDataViewList: List<MainDataChildCupView?> = listOf(
            findViewById(R.id.vTop2_1), findViewById(R.id.vBottom2_1)
        )
        // Clearing every slot and the final's labels and logos first keeps values from an earlier
        // bean from lingering when the new bean has fewer games or no final.
        dataViewList.forEach { it?.resetViews() }
        middleDataViewList.forEach { it?.resetViews() }
        lastDataViewList.forEach { it?.resetViews() }

        findViewById<TextView>(R.id.tvLeft)?.text = ""
        findViewById<TextView>(R.id.tvRight)?.text = ""
        findViewById<TextView>(R.id.tv_vs)?.text = ""
        findViewById<SimpleDraweeView>(R.id.ivLeft)?.setImageURI("")
        findViewById<SimpleDraweeView>(R.id.ivRight)?.setImageURI("")
        val top2 = bean.top2
        if (!top2.isNullOrEmpty()) {
            val gameBean = top2[0]
            val tvLeft = findViewById<TextView>(R.id.tvLeft)
            tvLeft?.text = gameBean.homeName
            val tvRight = findViewById<TextView>(R.id.tvRight)
            tvRight?.text = gameBean.awayName
            val ivLeft = findViewById<SimpleDraweeView>(R.id.ivLeft)
            ivLeft?.setImageURI(gameBean.homeLogo)
            val ivRight = findViewById<SimpleDraweeView>(R.id.ivRight)
            ivRight?.setImageURI(gameBean.awayLogo)
            val match = gameBean.match
            // A first match with state -1 shows its score as home-away in white. Any other state,
            // or a missing match, goes to the else branch and shows the scheduled time.
            if (match?.firstOrNull()?.state == -1) {
                val hScore = gameBean.match?.firstOrNull()?.hScore
                val aScore = gameBean.match?.firstOrNull()?.aScore
                findViewById<TextView>(R.id.tv_vs)?.text = "$hScore-$aScore"
                findViewById<TextView>(R.id.tv_vs)?.setTextColor(
                    Color.parseColor("#FFFFFF")
                )
                // Name colors change only when both scores pass the numeric pattern. For "2-1" the
                // left name turns white and the right one grey. A draw such as "1-1" takes the
                // else branch, so the left turns grey and the right white.
                if (!hScore.isNullOrEmpty()
                    && Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$").matcher(hScore).matches() &&
                    !aScore.isNullOrEmpty()
                    && Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$").matcher(aScore).matches()
                ) {
                    if (hScore.toInt() > aScore.toInt()) {
                        findViewById<TextView>(R.id.tvRight)
                            ?.setTextColor(Color.parseColor("#999999"))
                        findViewById<TextView>(R.id.tvLeft)
                            ?.setTextColor(Color.WHITE)
                    } else {
                        findViewById<TextView>(R.id.tvLeft)
                            ?.setTextColor(Color.parseColor("#999999"))
                        findViewById<TextView>(R.id.tvRight)
                            ?.setTextColor(Color.WHITE)
                    }
                }
            } else {
                // gtime is read as seconds and multiplied by 1000 for Date. A missing match or
                // gtime gives 0, which formats as the epoch in the device's default time zone.
                val sdfPlanTime = SimpleDateFormat("MM-dd HH:mm")
                findViewById<TextView>(R.id.tv_vs)
                    ?.setTextColor(Color.parseColor("#999999"))
                findViewById<TextView>(R.id.tv_vs)?.text =
                    sdfPlanTime.format(Date((gameBean.match?.firstOrNull()?.gtime ?: 0L) * 1000))
            }

            // Each name and logo opens the team detail screen and passes the team id as a string
            // under TEAM_DETAIL_ID. The left side uses homeId and the right side uses awayId.
            tvLeft?.setOnClickListener {
                if (gameBean.homeId.toString().isNotEmpty()) {
                    AnkoInternals.internalStartActivity(context, FootBallTeamDetailActivity::class.java, arrayOf("TEAM_DETAIL_ID" to gameBean.homeId.toString()))
                }
            }
            ivLeft?.setOnClickListener {
                if (gameBean.homeId.toString().isNotEmpty()) {
                    AnkoInternals.internalStartActivity(context, FootBallTeamDetailActivity::class.java, arrayOf("TEAM_DETAIL_ID" to gameBean.homeId.toString()))
                }
            }
            tvRight?.setOnClickListener {
                if (gameBean.awayId.toString().isNotEmpty()) {
                    AnkoInternals.internalStartActivity(context, FootBallTeamDetailActivity::class.java, arrayOf("TEAM_DETAIL_ID" to gameBean.awayId.toString()))
                }
            }
            ivRight?.setOnClickListener {
                if (gameBean.awayId.toString().isNotEmpty()) {
                    AnkoInternals.internalStartActivity(context, FootBallTeamDetailActivity::class.java, arrayOf("TEAM_DETAIL_ID" to gameBean.awayId.toString()))
                }
            }
        }

        // Order matters here. top8 is arranged against top4 first, and top16 is then arranged
        // against that rearranged top8, so positions cascade outward from the inner round. The
        // reordered lists are written back into bean before binding.
        bean.top8 = advanceWinners(bean.top8, bean.top4)
        bean.top16 = advanceWinners(bean.top16, bean.top8)
        bindGameData(bean.top4, lastDataViewList)
        bindGameData(bean.top8, middleDataViewList)
        bindGameData(bean.top16, dataViewList)
    }


    /**
     * Reorders one round's games so that, for next-round game k, the game whose winTeamId equals
     * its homeId lands in slot 2k and the one matching its awayId lands in slot 2k+1. Unmatched
     * games fill the remaining empty slots in their original order. A null or empty list on either
     * side returns source unchanged. Example: source [A,B,C,D] won by a,b,c,d, with next round [c
     * vs a, d vs b], gives [C,A,D,B].
     */
    fun advanceWinners(
        source: List<GameBean>?,
        nextRoundGames: List<GameBean>?
    ): List<GameBean>? {
        if (source.isNullOrEmpty() || nextRoundGames.isNullOrEmpty()) {
            return source
        }
        // resultList starts with one null per source game, so slots can be set by index in any
        // order. sourceList is a copy, so matched games can be removed without touching the
        // caller's list.
        val resultList = ArrayList<GameBean?>()
        val sourceList = ArrayList<GameBean>()
        sourceList.addAll(source)
        for (ss in sourceList) {
            resultList.add(0, null)
        }

        // When a next-round team name contains the cup_top_winner string, the matched game's
        // winTeamId is cleared to 0 on the bean object itself. That change is seen wherever the
        // same object is held, including bean.top8 or bean.top16.
        val defaultName = context.resources.getString(R.string.cup_top_winner)
        for (ii in nextRoundGames.indices) {
            val nextRoundGameBean = nextRoundGames[ii]
            val homeId = nextRoundGameBean.homeId
            for (i in sourceList.indices) {
                val item = sourceList[i]
                if (homeId == item.winTeamId) {
                    try {
                        resultList[ii * 2] = item
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (nextRoundGameBean.homeName?.contains(defaultName) == true) {
                        item.winTeamId = 0
                    }
                    // Removing the matched game keeps it from filling a second slot, and break
                    // stops the search at the first match.
                    sourceList.remove(item)
                    break
                }
            }

            val awayId = nextRoundGameBean.awayId
            for (i in sourceList.indices) {
                val item = sourceList[i]
                if (awayId == item.winTeamId) {
                    try {
                        resultList[ii * 2 + 1] = item
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (nextRoundGameBean.awayName?.contains(defaultName) == true) {
                        item.winTeamId = 0
                    }
                    sourceList.remove(item)
                    break
                }
            }
        }

        // Leftover games fill null slots from the front. Any still left once the loop ends are
        // appended, and filterNotNull drops any slot that stayed empty.
        for (i in resultList.indices) {
            if (sourceList.isEmpty()) break
            val bean = resultList[i]
            if (bean != null) continue

            resultList[i] = sourceList.removeAt(0)
        }
        resultList.addAll(sourceList)

        return resultList.filterNotNull()
    }
}
