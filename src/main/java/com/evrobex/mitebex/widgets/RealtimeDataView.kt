/*
 * Shows a live panel for one match: a title line with colored scores, a progress view, and either
 * a statistics view or a three-row odds table. display() is the entry point. It records the sport
 * and game, builds the statistics view once, joins the chat room, starts a 60-second match-data
 * refresh on a main-looper Handler, and in odds mode polls odds every 30 seconds on a Timer.
 * Pushed updates for the same game are merged into the shared ballInfo, which then drives the
 * title, progress and a refresh. Detaching leaves the room and stops both loops.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.util.LiveApi
import app.live.util.ChatImManager
import app.live.util.MessageParser
import app.live.util.ResultCallback
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMUserInfo
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.model.FbMatchResultBean
import com.evrobex.mitebex.model.BkMatchResultBean
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.BkOddsAndDetailResult
import com.evrobex.mitebex.model.FbOddsAndDetailResult
import com.evrobex.mitebex.model.SimpleOddsBean
import com.evrobex.mitebex.utils.ScoreDataChangedBean
import com.evrobex.mitebex.view.CirclePercentBar
import com.evrobex.mitebex.view.CustomTextView
import java.util.Timer
import java.util.TimerTask

/**
 * description: 赛况
 */
class RealtimeDataView : ConstraintLayout, ChatImManager.ImMessageListener {

    /**
     * Game id sent with every match-data and odds request; it is set on each display call.
     */
    private var gameId: Long = 0
    /**
     * 1 selects the Fb statistics view and Fb result types; any other value selects the Bk ones.
     */
    private var sportType = 0
    /**
     * The showSituation value that last triggered the slide-in animation. It starts null, so the
     * first display always animates.
     */
    private var lastAnimated: Boolean? = null
    /**
     * Shared match state. display replaces it, and pushed messages merge into it in place, so the
     * title, progress view and basketball team names all read this one object.
     */
    private var ballInfo: BallInfoBean? = null//实时赛事数据
    /**
     * Created once, on the first display, according to that call's sportType. Later calls reuse it
     * even if sportType differs.
     */
    private var situationView: View? = null//赛况
    /**
     * Polls odds every 30 seconds and is cancelled when the view is detached.
     */
    private var oddsTimer: Timer? = null
    /**
     * Odds from the previous response, used as the baseline for the rolling row's trend colors.
     */
    private var currentOdds: SimpleOddsBean? = null//初/即/滚本赔率
    /**
     * Created lazily by refreshMatchData; all its callbacks are removed on detach.
     */
    private var handler: Handler? = null

    //赔率视图
    private val leftColumnViews: MutableList<TextView> = ArrayList()
    /**
     * Each column list holds nine views in row order: initial, immediate, then rolling, three per
     * row. Both lists are filled once, on the first odds bind, and index i matches index i of an
     * odds column.
     */
    private val rightColumnViews: MutableList<TextView> = ArrayList()


    /**
     * Inflates the layout before any constructor body runs, so findViewById works whichever
     * constructor is used.
     */
    init {
        View.inflate(context, R.layout.layout_realtime_data, this)
    }

    constructor(context: Context) : super(
        context
    )

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    )

    /**
     * Join and member events need no handling; only group custom messages update this view.
     */
    override fun onJoined() {}

    override fun onMemberEnter2(groupId: String?, members: List<V2TIMGroupMemberInfo>?) {}

    /**
     * 实时赛事数据监听
     */
    override fun onGroupCustomMessage(
        groupId: String?,
        userId: String?,
        info: V2TIMGroupMemberInfo?,
        message: String?
    ) {
        // Any parse or merge failure is caught and printed, so a malformed push leaves the display
        // as it was.
        try {
            // Pushes are ignored while hidden; display reloads full data when it shows the panel
            // again.
            if (isVisibleState) {
                val bean = MessageParser.parseCustomMessage(message)
                if (bean is ScoreDataChangedBean) {
                    val list = MessageParser.parseBallInfoList(
                        bean.data?.topic,
                        bean.data?.payload
                    )
                    list?.let {
                        for (ucMatch in it) {
                            // Only entries for the game held in ballInfo are applied. If ballInfo
                            // or its game_id is null, nothing matches.
                            if (ballInfo?.game_id != null && ballInfo?.game_id == ucMatch!!.game_id) {
                                // Compared before any merge runs, since the score merge just below
                                // may change ballInfo's state fields.
                                val stateChanged = !(ballInfo?.game_state == ucMatch.game_state
                                        && ballInfo?.state_str == ucMatch.state_str)
                                //比分变化
                                if (ballInfo?.home_score != ucMatch.home_score
                                    || ballInfo?.away_score != ucMatch.away_score
                                ) {
                                    // A score change merges the push, redraws the colored title
                                    // and refreshes match data at once, which also restarts the
                                    // 60-second refresh cycle.
                                    BallInfoBean.merge(ucMatch, ballInfo!!)
                                    setWindowTitle(ballInfo!!)
                                    refreshMatchData()
                                }
                                //比赛状态变化
                                if (stateChanged) {
                                    // A change in state or state text merges and updates the
                                    // progress view. A push that changes both score and state runs
                                    // both blocks.
                                    BallInfoBean.merge(ucMatch, ballInfo!!)
                                    updatePlayerProgress(sportType, ballInfo!!)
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

    override fun onGroupTextMessage(
        groupId: String?,
        userId: String?,
        info: V2TIMGroupMemberInfo?,
        message: String?
    ) {
    }

    override fun onC2cCustomMessage(userId: String?, info: V2TIMUserInfo?, message: String?) {}

    /**
     * Builds "H s - s A", where H and A are the first character of each team name (empty when
     * missing) and only the two scores get the accent color. For example, "Lions" and "Tigers" at
     * 2 and 1 give "L 2 - 1 T", with spans over "2" and "1".
     */
    private fun setWindowTitle(ballInfo: BallInfoBean) {
        val homeName =
            if (!ballInfo.home_team_name.isNullOrEmpty()) ballInfo.home_team_name!![0] else ""
        val awayName =
            if (!ballInfo.away_team_name.isNullOrEmpty()) ballInfo.away_team_name!![0] else ""
        val homeScore = ballInfo.home_score
        val awayScore = ballInfo.away_score
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(homeName)
        spannableStringBuilder.append(" ")
        // start and end bracket only the appended home score, so the span excludes the spaces and
        // the dash.
        var start = spannableStringBuilder.length
        spannableStringBuilder.append(homeScore)
        var end = spannableStringBuilder.length
        spannableStringBuilder.append(" - ")
        var start2 = spannableStringBuilder.length
        spannableStringBuilder.append(awayScore)
        var end2 = spannableStringBuilder.length
        spannableStringBuilder.append(" ")
        spannableStringBuilder.append(awayName)
        val color = context.resources.getColor(R.color.colorAccent)
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(color),
            start,
            end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(color),
            start2,
            end2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.tvWindowTitle)?.text = spannableStringBuilder
    }

    /**
     * Called each time the panel is shown; showSituation picks the statistics view over the odds
     * table. It must run before pushes or refreshes can act, because gameId and ballInfo come from
     * here.
     */
    fun display(
        sportType: Int,
        gameId: Long,
        showSituation: Boolean,
        ballInfo: BallInfoBean
    ) {
        // Slides in only when the mode changes or the panel was not visible, so repeated calls in
        // the same visible mode do not replay the animation.
        if (lastAnimated != showSituation || !isVisibleState) {
            val animIn = AnimationUtils.loadAnimation(context, R.anim.anim_right_in)
            this.startAnimation(animIn)
            lastAnimated = showSituation
        }
        this.visibility = VISIBLE
        this.sportType = sportType
        this.gameId = gameId
        //赛况视图
        if (situationView == null) {
            // The Fb view is restyled for this panel: white text on its stat labels and values,
            // 15sp values, and its web view hidden.
            if (sportType == 1) {
                val view = FbSituationView(context, null)
                view.findViewById<CustomTextView>(R.id.tvHomeKick)?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvHomeYellowCard)?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvHomeRedCard)?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvHomeRate)?.setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.tvHomeLabel)?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvAwayRate)?.setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.tvAwayLabel)?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvAwayKick)?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvAwayYellowCard)?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvAwayRedCard)?.setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.tvAttackLabel)?.setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.tvShootLabel)?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvHomeAttack)?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvAwayAttack)?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvHomeShootRight)?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvAwayShootRight)?.setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.tvDangerousAttackLabel)?.setTextColor(Color.WHITE)
                view.findViewById<TextView>(R.id.tvDeviantAttackLabel)?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvHomeDangerousOffense)
                    ?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvAwayDangerousOffense)
                    ?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvHomeShotOff)?.setTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvAwayShotOff)?.setTextColor(Color.WHITE)
                view.findViewById<CirclePercentBar>(R.id.circle_bar)?.setCenterTextColor(Color.WHITE)
                view.findViewById<CustomTextView>(R.id.tvHomeKick)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                view.findViewById<CustomTextView>(R.id.tvHomeYellowCard)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                view.findViewById<CustomTextView>(R.id.tvHomeRedCard)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                view.findViewById<CustomTextView>(R.id.tvAwayKick)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                view.findViewById<CustomTextView>(R.id.tvAwayYellowCard)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                view.findViewById<CustomTextView>(R.id.tvAwayRedCard)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                view.findViewById<CustomTextView>(R.id.tvHomeAttack)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                view.findViewById<CustomTextView>(R.id.tvAwayAttack)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                view.findViewById<CustomTextView>(R.id.tvHomeShootRight)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                view.findViewById<CustomTextView>(R.id.tvAwayShootRight)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                view.findViewById<CustomTextView>(R.id.tvHomeDangerousOffense)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                view.findViewById<CustomTextView>(R.id.tvAwayDangerousOffense)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                view.findViewById<CustomTextView>(R.id.tvHomeShotOff)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                view.findViewById<CustomTextView>(R.id.tvAwayShotOff)
                    ?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                situationView = view
                view.hideWebView()
            } else {
                // The Bk view only needs white center text on its two circular bars.
                val view = BkSituationView(context, null)
                view.findViewById<CirclePercentBar>(R.id.cpbLeft)?.setCenterTextColor(Color.WHITE)
                view.findViewById<CirclePercentBar>(R.id.cpbRight)?.setCenterTextColor(Color.WHITE)
                situationView = view
            }

            // Added once, filling the container on both axes (-1 is MATCH_PARENT).
            findViewById<RelativeLayout>(R.id.rlRealTimeDataContainer)
                ?.addView(situationView, ViewGroup.LayoutParams(-1, -1))
        }
        // Visibility was set to VISIBLE just above, so this branch runs on every call. It stores
        // the new ballInfo, joins the room for pushes, and draws the title, progress and match
        // data.
        if (isVisibleState) {
            this.ballInfo = ballInfo
            ChatImManager.enterRoom(this)
            setWindowTitle(ballInfo)
            updatePlayerProgress(this.sportType, ballInfo)
            refreshMatchData()
        }
        // In statistics mode the odds table is hidden; otherwise the statistics view is hidden and
        // the table shown.
        if (showSituation) {
            situationView?.visibility = VISIBLE
            findViewById<ConstraintLayout>(R.id.clSimpleOdds)?.visibility = GONE
        } else {
            situationView?.visibility = GONE
            // The ViewStub is found only until its first inflate replaces it. The first odds
            // request and the 30-second polling therefore start once, on the first odds-mode
            // display.
            val stub = findViewById<ViewStub>(R.id.vsSimpleOdds)
            if (stub != null) {
                stub.inflate()
                requestOdds()
                oddsTimer?.cancel()
                if (oddsTimer == null) {
                    oddsTimer = Timer()
                }
                // The first poll runs 30 s after scheduling, on top of the immediate request
                // above. Each task runs on the Timer's own thread.
                oddsTimer?.schedule(object : TimerTask() {
                    override fun run() {
                        requestOdds()
                    }
                }, 30000, 30000)//30s轮询
            }
            findViewById<ConstraintLayout>(R.id.clSimpleOdds)?.visibility = VISIBLE
        }
    }

    /**
     * Shows the progress view and passes it the sport and the merged match state; called from
     * display and from pushed state changes.
     */
    private fun updatePlayerProgress(sportType: Int, ballInfo: BallInfoBean) {
        findViewById<PlayProgress>(R.id.ppRealtimePlayerProgress)?.visibility = VISIBLE
        findViewById<PlayProgress>(R.id.ppRealtimePlayerProgress)?.updateState(sportType, ballInfo)
    }

    /**
     * 获取赛况数据
     */
    private fun refreshMatchData() {
        //定时器
        if (handler == null) {
            // The main looper makes the repeated refresh run on the UI thread whoever calls it.
            handler = Handler(Looper.getMainLooper())
        }
        // Clearing all pending callbacks first keeps at most one refresh scheduled, so calls from
        // pushes restart the 60-second loop rather than stack it.
        handler!!.removeCallbacksAndMessages(null)
        handler!!.postDelayed({ refreshMatchData() }, 60000L)
        // A response is applied only if the panel is still visible and the statistics view is of
        // the matching kind; otherwise it is dropped.
        if (sportType == 1) {
            LiveApi.getFbGameData(context,
                mapOf(
                    Pair<String, Any>(
                        "gameId",
                        gameId
                    )
                ), 1,
                object : ResultCallback<BaseResult>(
                    FbMatchResultBean::class.java
                ) {
                    override fun handleData(data: BaseResult) {
                        val detail = data as FbMatchResultBean
                        if (isVisibleState) {
                            detail.data?.let {
                                if (situationView is FbSituationView) {
                                    (situationView as FbSituationView).setViewData(it)
                                }
                            }
                        }
                    }
                })
        } else {
            LiveApi.getBkGameData(context,
                mapOf(
                    Pair<String, Any>(
                        "gameId",
                        gameId
                    )
                ), 1,
                object : ResultCallback<BaseResult>(
                    BkMatchResultBean::class.java
                ) {
                    override fun handleData(data: BaseResult) {
                        val detail = data as BkMatchResultBean
                        if (isVisibleState) {
                            detail.data?.let {
                                if (situationView is BkSituationView) {
                                    (situationView as BkSituationView).setViewData(it)
                                    // The basketball view also gets team names from ballInfo when
                                    // ballInfo is set.
                                    ballInfo?.let { ball -> (situationView as BkSituationView).setTeamName(ball) }
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Fetches the game's odds, parsing them with the response type that matches sportType, and
     * passes the odds part to setOddsViewByBean. Binding errors are caught and printed.
     */
    private fun requestOdds() {
        if (sportType == 1) {
            LiveApi
                .getGameOdds(
                    context,
                    gameId,
                    sportType,
                    object : ResultCallback<BaseResult>(
                        FbOddsAndDetailResult::class.java
                    ) {
                        override fun handleData(data: BaseResult) {
                            val result = data as FbOddsAndDetailResult
                            try {
                                setOddsViewByBean(result.data?.odds)
                            } catch (e: java.lang.Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
        } else {
            LiveApi.getGameOdds(
                context, gameId, sportType,
                object : ResultCallback<BaseResult>(
                    BkOddsAndDetailResult::class.java
                ) {
                    override fun handleData(data: BaseResult) {
                        val result = data as BkOddsAndDetailResult
                        try {
                            setOddsViewByBean(result.data?.odds)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }

    /**
     * 显示初盘/即赔/滚球
     */
    private fun setOddsViewByBean(odds: SimpleOddsBean?) {
        // Skipped while hidden, so currentOdds keeps the last shown values until a visible
        // response arrives.
        if (!isVisibleState)
            return
        // On the first response the baseline equals the new odds, so rolling cells compare to
        // themselves and stay white.
        if (currentOdds == null) currentOdds = odds
        if (odds != null) {
            // y fills the left column and d the right, each compared with the same column of the
            // baseline.
            bindOddsColumn(leftColumnViews, odds.y, currentOdds?.y)
            bindOddsColumn(rightColumnViews, odds.d, currentOdds?.d)
        }
        // Stored after binding, so the next response compares against this one. A null response
        // also becomes the baseline, and the next response then acts as a first one.
        currentOdds = odds
    }

    /**
     * Writes nine values into nine views and colors the immediate and rolling rows by trend. A
     * column of any other size is ignored.
     */
    private fun bindOddsColumn(
        views: MutableList<TextView>?,
        column: MutableList<String>?,
        oldColumn: MutableList<String>?
    ) {
        if (column == null || column.size != 9)
            return
        //首次绑定时收集赔率视图
        if (leftColumnViews.isEmpty() || rightColumnViews.isEmpty()) {
            //初赔
            leftColumnViews.add(findViewById<CustomTextView>(R.id.ctvInitialData1)!!)
            // The first bind collects all 18 views. Each must exist in the inflated odds layout; a
            // missing view throws an exception, which requestOdds catches.
            leftColumnViews.add(findViewById<CustomTextView>(R.id.ctvInitialData2)!!)
            leftColumnViews.add(findViewById<CustomTextView>(R.id.ctvInitialData3)!!)
            rightColumnViews.add(findViewById<CustomTextView>(R.id.ctvInitialData4)!!)
            rightColumnViews.add(findViewById<CustomTextView>(R.id.ctvInitialData5)!!)
            rightColumnViews.add(findViewById<CustomTextView>(R.id.ctvInitialData6)!!)
            //即赔
            leftColumnViews.add(findViewById<CustomTextView>(R.id.ctvImmediateData1)!!)
            leftColumnViews.add(findViewById<CustomTextView>(R.id.ctvImmediateData2)!!)
            leftColumnViews.add(findViewById<CustomTextView>(R.id.ctvImmediateData3)!!)
            rightColumnViews.add(findViewById<CustomTextView>(R.id.ctvImmediateData4)!!)
            rightColumnViews.add(findViewById<CustomTextView>(R.id.ctvImmediateData5)!!)
            rightColumnViews.add(findViewById<CustomTextView>(R.id.ctvImmediateData6)!!)
            //滚球
            leftColumnViews.add(findViewById<CustomTextView>(R.id.ctvRollingBallData1)!!)
            leftColumnViews.add(findViewById<CustomTextView>(R.id.ctvRollingBallData2)!!)
            leftColumnViews.add(findViewById<CustomTextView>(R.id.ctvRollingBallData3)!!)
            rightColumnViews.add(findViewById<CustomTextView>(R.id.ctvRollingBallData4)!!)
            rightColumnViews.add(findViewById<CustomTextView>(R.id.ctvRollingBallData5)!!)
            rightColumnViews.add(findViewById<CustomTextView>(R.id.ctvRollingBallData6)!!)
        }
        if (views!!.size != 9) return
        // Empty values show "-": ["1.9","","2.0"] shows 1.9, -, 2.0. Colors are not touched here.
        for (i in 0 until 9) {
            var value = column[i]
            val textView = views[i]
            if (TextUtils.isEmpty(value)) {
                value = "-"
            }
            textView.text = value
        }

        // Without a nine-value baseline, only the text changes and earlier colors stay.
        if (oldColumn == null || oldColumn.size != 9)
            return
        try {
        //即赔对比初赔
        for (i in 3..5) {
            // Immediate cells 3..5 are compared with the initial cells 0..2 of the same column.
            setTrendColor(
                column[i],
                column[i - 3],
                views[i]
            )
        }
        //滚球对比上次赔率
        for (i in 6..8) {
            // Rolling cells 6..8 are compared with the same cells of the previous response, not
            // with the immediate row.
            setTrendColor(
                column[i],
                oldColumn[i],
                views[i]
            )
        }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Colors by new minus old with a 0.001 dead band. For example, 1.95 over 1.90 gives 0.05 and
     * the rise color, 1.90 over 1.95 gives the fall color, and 1.9005 over 1.9 gives white. If
     * either string is empty, the color is left unchanged; non-numeric text throws
     * NumberFormatException, which is caught and printed.
     */
    private fun setTrendColor(newValue: String, oldValue: String, textView: TextView) {
        try {
            if (!TextUtils.isEmpty(newValue) && !TextUtils.isEmpty(oldValue)) {
                val delta = newValue.toFloat() - oldValue.toFloat()
                if (delta > 0.001) {
                    textView.setTextColor(context.resources.getColor(R.color.colorOdrRise))
                } else if (delta < -0.001) {
                    textView.setTextColor(context.resources.getColor(R.color.colorOdrFall))
                } else {
                    textView.setTextColor(Color.WHITE)//default
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read false. This gates pushes, data responses
     * and odds binding.
     */
    val isVisibleState: Boolean
        get() = visibility == VISIBLE

    /**
     * Leaves the chat room and stops both polling loops, so neither a refresh nor a timer task
     * continues for a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ChatImManager.quitRoom(this)
        oddsTimer?.cancel()
        handler?.removeCallbacksAndMessages(null)
    }

}
