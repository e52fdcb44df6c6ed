/*
 * Implements a live-stream video player view on top of BasePlayer that adds overlays to the video:
 * a draggable floating window, a football match event bar, bullet comments with gift layers, and a
 * horizontal player list for one team. The event bar and the player list fetch their data through
 * ApiRequester and fill their views in ResultCallback.handleData. The event bar reads its match
 * type, id and team logos from roomDetailBean and ballInfoBean, so those must be set before
 * showEventBar runs. The player list is filled only while isShowingRealTimeDataView is true when
 * the lineup response arrives.
 */
package com.evrobex.mitebex.widgets.player

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.animation.BaseAnimation
import com.facebook.drawee.view.SimpleDraweeView
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.anim.DefaultAnimator
import com.lzf.easyfloat.enums.ShowPattern
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.activity.competitiondetails.bean.BkLineupResult
import com.evrobex.mitebex.activity.competitiondetails.bean.FbEventBean
import com.evrobex.mitebex.activity.competitiondetails.bean.FbEventResultBean
import com.evrobex.mitebex.activity.competitiondetails.bean.LineupResultBean
import com.evrobex.mitebex.activity.competitiondetails.bean.PlayerMsg
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.RoomDetailBean
import com.evrobex.mitebex.widgets.GiftListView
import com.evrobex.mitebex.widgets.LiveEventBar
import com.evrobex.mitebex.widgets.RealtimeDataView
import app.live.common.adapter.PlayerAdapter
import app.live.util.ApiRequester
import app.live.common.util.ResultCallback
import app.live.util.ToastUtils
import app.ui.RealtimeDataHideListener
import master.flame.danmaku.ui.widget.DanmakuView
import java.util.ArrayList

/**
 * 直播播放器*/
class JqPlayer : BasePlayer {

    /**
     * Source of matchType and match_id for showEventBar; while it is null, no event request is
     * sent.
     */
    private var roomDetailBean: RoomDetailBean? = null

    /**
     * Supplies the home and away team logos for the event bar; when null, the logos are left
     * untouched but the bars are still filled.
     */
    private var ballInfoBean: BallInfoBean? = null

    /**
     * Checked inside both lineup callbacks; a response that arrives while this is false is
     * dropped, and the list keeps its new, empty adapter.
     */
    private var isShowingRealTimeDataView = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * 显示应用悬浮窗*/
    private fun showAppFloat() {
        // The float is attached to jzvdContext, not to the view's own context, and is shown only
        // when that context is an Activity; otherwise the call does nothing.
        val activity = jzvdContext
        if (activity != null && activity is Activity) {
            EasyFloat.with(activity)
                .setLayout(2131493228) { }
                .setShowPattern(ShowPattern.ALL_TIME)
                .setTag(context.javaClass.simpleName)
                .setDragEnable(true)
                .hasEditText(false)
                .setLocation(
                    resources.getDimension(2131165604).toInt(),
                    resources.getDimension(2131165683).toInt()
                )
                .setLayoutChangedGravity(Gravity.CENTER)
                .setMatchParent(false, false)
                .setAnimator(DefaultAnimator())
                .registerCallback {
                    // Every float lifecycle and touch callback is registered with an empty body,
                    // so these events trigger no player logic.
                    createResult { _, _, _ -> }
                    show { }
                    hide { }
                    dismiss { }
                    touchEvent { _, _ -> }
                    drag { _, _ -> }
                    dragEnd { }
                }
                .show()
        }
    }

    /**
     * 显示比赛事件栏（仅足球）*/
    private fun showEventBar() {
        val matchType = roomDetailBean?.matchType
        val gameId = roomDetailBean?.match_id
        // Only matchType 1 with a known match id sends a request; in every other case the
        // container's visibility is left as it is.
        if (matchType != null && matchType == 1 && gameId != null) {
            ApiRequester.getFbGameData(
                context,
                mapOf("gameId" to gameId),
                7,
                object : ResultCallback<BaseResult>(FbEventResultBean::class.java) {
                    // On a request error the container becomes INVISIBLE rather than GONE, so it
                    // keeps its space in the layout.
                    override fun showErrorToast(code: Int?, msg: String?) {
                        super.showErrorToast(code, msg)
                        findViewById<ConstraintLayout>(R.id.clEventBarContainer)?.visibility =
                            View.INVISIBLE
                    }

                    override fun handleData(result: BaseResult) {
                        // The cast depends on the callback having been built with
                        // FbEventResultBean as its result class.
                        val bean = result as FbEventResultBean
                        if (bean.data != null) {
                            // Reading data again with an elvis return gives a non-null FbEventBean
                            // for the calls below.
                            val data: FbEventBean = bean.data ?: return
                            ballInfoBean?.apply {
                                findViewById<SimpleDraweeView>(R.id.sdvHomeLogo)?.setImageURI(
                                    home_team_logo
                                )
                                findViewById<SimpleDraweeView>(R.id.sdvAwayLogo)?.setImageURI(
                                    away_team_logo
                                )
                            }
                            // Both bars receive the same event data and differ only in the flags
                            // passed; these lookups use no safe call, unlike the container
                            // lookups.
                            findViewById<LiveEventBar>(R.id.lebHomeEventBar).setData(data, true)
                            findViewById<LiveEventBar>(R.id.lebAwayEventBar).setData(data, false, false)
                            findViewById<ConstraintLayout>(R.id.clEventBarContainer)?.visibility =
                                View.VISIBLE
                        } else {
                            findViewById<ConstraintLayout>(R.id.clEventBarContainer)?.visibility =
                                View.INVISIBLE
                        }
                    }
                })
        }
    }

    /**
     * 未开赛提示被点击时，screen为2则打开直播详情*/
    private fun onNotLiveClick(view: View) {
        // Any other screen value makes the click do nothing.
        if (screen == 2) {
            openLiveDetail()
        }
    }

    /**
     * 显示弹幕*/
    private fun showBarrage() {
        //显示视频弹幕
        findViewById<DanmakuView>(R.id.dvDanmakuView)?.apply {
            // The bullet comment view is shown only once it is prepared, but the gift list and
            // full-screen gift container are made visible either way.
            if (isPrepared) {
                show()
            }
        }
        //显示横屏礼物
        findViewById<GiftListView>(R.id.glvVerGiftListView)?.visibility = VISIBLE
        //显示全屏礼物容器
        findViewById<RelativeLayout>(R.id.rlFullGiftContainer)?.visibility = VISIBLE

    }



    /**
     * 显示球员界面
     * @param matchType 1足球，其他为篮球
     * @param isHome true主队 false客队*/
    private fun showPlayerView(matchType: Int, matchId: Long, isHome: Boolean) {
        // If the real-time data view is on screen, it runs a hide animation with
        // RealtimeDataHideListener attached before the player list appears in its place.
        val viewById = this.findViewById<RealtimeDataView?>(R.id.rlLayoutRealTimeDataView)
        if (viewById != null && viewById.isShowing()) {
            val realTimeDataViewHideVisibility = AnimationUtils.loadAnimation(viewById.context, 2130771982)
            realTimeDataViewHideVisibility.setAnimationListener(RealtimeDataHideListener(viewById))
            viewById.startAnimation(realTimeDataViewHideVisibility)
        }
        val view = this.findViewById<View?>(R.id.rlPlayers)
        if (view != null) {
            view.visibility = View.VISIBLE
        }
        // The same rlPlayers id is looked up again as a RecyclerView to give it a horizontal,
        // non-reversed layout.
        val recyclerView = this.findViewById<RecyclerView?>(R.id.rlPlayers)
        if (recyclerView != null) {
            recyclerView.layoutManager = LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false
            )
        }
        // Each call creates a fresh adapter that replaces the previous one, so the earlier list
        // and promoted position are not kept.
        val adapter = PlayerAdapter()
        this.findViewById<RecyclerView>(R.id.rlPlayers).adapter = adapter
        // Item clicks go to onPlayerItemSelected with the adapter, the clicked view and its
        // position.
        adapter.setOnItemClickListener { baseAdapter, itemView, position ->
            this@JqPlayer.onPlayerItemSelected(baseAdapter, itemView, position)
        }
        val animation: BaseAnimation = object : BaseAnimation {
            override fun animators(view: View): Array<Animator> {
                // The item starts hidden so it does not flash at its final place before the slide;
                // JqPlayerVAnimatorListener receives the animator's events.
                view.visibility = View.INVISIBLE
                val parent = view.parent as ViewGroup
                // The child count minus one gives the entry order of the item being animated,
                // clamped at zero for an empty parent.
                var count = parent.childCount - 1
                if (count < 0) {
                    count = 0
                }
                // Worked case: the third child attached gives count 2 and a delay of 100 ms; every
                // item slides in from the root view's right edge to its place over 400 ms.
                val delay = count * 50L
                val width = view.rootView.width.toFloat()
                val translation = ObjectAnimator.ofFloat(view, "translationX", width, 0f)
                translation.duration = 400
                // With a root width of 1080 px and an item width of 200 px, count 2 gives 400 <
                // 1080, so the delay applies; at count 6, 1200 ≥ 1080, so that item starts at
                // once.
                val itemWidth = resources.getDimension(R.dimen.player_item_width) * count
                // 所有条目能在一屏内显示时才依次延迟入场
                if (itemWidth < width) {
                    translation.startDelay = delay
                }
                translation.interpolator = DecelerateInterpolator(1.8f)
                translation.addListener(JqPlayerVAnimatorListener(view))
                return arrayOf(translation)
            }
        }
        adapter.adapterAnimation = animation
        // Both branches attach the callback to the same adapter instance created above.
        if (matchType == 1) {
            ApiRequester.getFbGameData(
                getContext(), mapOf(
                    "gameId" to matchId
                ), 2, object : ResultCallback<BaseResult>(LineupResultBean::class.java) {
                    override fun handleData(result: BaseResult) {
                        val bean = result as LineupResultBean
                        if (isShowingRealTimeDataView) {
                            // Starters and substitutes of the chosen side are joined with starters
                            // first, so list indices match starters followed by substitutes.
                            val value =
                                (if (isHome) bean.data?.home_lineup else bean.data?.away_lineup)
                            val list =
                                (if (isHome) bean.data?.home_backup else bean.data?.away_backup)
                            val all = ArrayList<PlayerMsg>()
                            if (value != null) {
                                all.addAll(value)
                            }
                            if (list != null) {
                                all.addAll(list)
                            }
                            val items: MutableList<PlayerAdapter.Item> = ArrayList<PlayerAdapter.Item>()
                            // Because max starts at 0 and the test is strict, only a positive
                            // rating can be promoted, the first player wins a tie, and
                            // promotedPosition stays -1 when no one qualifies.
                            var max = 0F
                            var promotedPosition = -1
                            for (index in all.indices) {
                                val info = all[index]
                                val item = PlayerAdapter.Item(1)
                                item.footballPlayer = info
                                // A rating that cannot be turned into a Float is logged and
                                // skipped for promotion, but the player is still added to the
                                // list.
                                try {
                                    val averageScore: Float? =
                                        info.player_detail?.rating?.toFloat()
                                    if (averageScore != null && averageScore > max) {
                                        max = averageScore
                                        promotedPosition = index
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                items.add(item)
                            }
                            // 替补不为空时，在首发之后插入替补标题
                            if (list?.isEmpty() == false) {
                                // The substitutes header (item type 3) goes right after the
                                // starters, at index 0 when there are none; with 11 starters and
                                // the best player at index 13, the header lands at 11 and the
                                // promoted index becomes 14.
                                val customSize = value?.size ?: 0
                                items.add(customSize, PlayerAdapter.Item(3))
                                if (promotedPosition >= customSize) {
                                    promotedPosition++
                                }
                            }
                            // The promoted position is set before setList so the items are bound
                            // with it already in place.
                            adapter.promotedPosition = promotedPosition
                            adapter.setList(items)
                            // An empty result still resets the list and then shows the notice
                            // through the shared ToastUtils throttle state.
                            if (items.isEmpty()) {
                                val msg = "暂无球员数据"
                                if (!TextUtils.isEmpty(msg)) {
                                    Log.i("ToastUtils", "show msg:$msg")
                                    val currentTimeMillis = System.currentTimeMillis()
                                    val interval = currentTimeMillis - ToastUtils.lastShowTime
                                    // 500ms内不再弹出，3秒内不重复弹出相同内容
                                    if (interval >= 500L && (interval >= 3000L || msg != ToastUtils.lastMsg)) {
                                        Toast.makeText(this@JqPlayer.context, msg, Toast.LENGTH_LONG).show()
                                        // Updating the shared time and message makes this throttle
                                        // apply to later toasts that read ToastUtils state.
                                        ToastUtils.lastShowTime = currentTimeMillis
                                        ToastUtils.lastMsg = msg
                                    }
                                }
                            }
                        }
                    }
                })
        } else {
            ApiRequester.getBkGameData(
                getContext(),
                mapOf("gameId" to matchId),
                2,
                object : ResultCallback<BaseResult>(BkLineupResult::class.java) {
                    override fun handleData(result: BaseResult) {
                        val lineupResult = result as BkLineupResult
                        if (isShowingRealTimeDataView) {
                            // Basketball uses one list per side with item type 2 and no
                            // substitutes header.
                            val playerList = if (isHome) lineupResult.data?.homePlayerList else lineupResult.data?.awayPlayerList
                            if (playerList != null) {
                                val items: MutableList<PlayerAdapter.Item> =
                                    java.util.ArrayList<PlayerAdapter.Item>()
                                var maxScore = 0
                                var bestPlayerPosition = -1
                                for (i in playerList.indices) {
                                    val info = playerList[i]
                                    val item = PlayerAdapter.Item(2)
                                    item.basketballPlayer = info
                                    try {
                                        // A score that is null or not an integer is logged and
                                        // skipped for promotion; since maxScore starts at 0, zero
                                        // scores are never promoted and bestPlayerPosition stays
                                        // -1.
                                        val score = Integer.parseInt(info.score)
                                        if (score > maxScore) {
                                            maxScore = score
                                            bestPlayerPosition = i
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    items.add(item)
                                }
                                adapter.promotedPosition = bestPlayerPosition
                                adapter.setList(items)
                                if (items.isEmpty()) {
                                    val msg = "暂无球员数据"
                                    if (!TextUtils.isEmpty(msg)) {
                                        Log.i("ToastUtils", "show msg:$msg")
                                        val currentTimeMillis = System.currentTimeMillis()
                                        val interval = currentTimeMillis - ToastUtils.lastShowTime
                                        // 500ms内不再弹出，3秒内不重复弹出相同内容
                                        if (interval >= 500L && (interval >= 3000L || msg != ToastUtils.lastMsg)) {
                                            Toast.makeText(this@JqPlayer.context, msg, Toast.LENGTH_LONG).show()
                                            ToastUtils.lastShowTime = currentTimeMillis
                                            ToastUtils.lastMsg = msg
                                        }
                                    }
                                }
                            } else {
                                // When the side's list is missing, setList is never called, so the
                                // new adapter stays empty and only the throttled notice may
                                // appear.
                                val msg = "暂无球员数据"
                                if (!TextUtils.isEmpty(msg)) {
                                    Log.i("ToastUtils", "show msg:$msg")
                                    val currentTimeMillis = System.currentTimeMillis()
                                    val interval = currentTimeMillis - ToastUtils.lastShowTime
                                    // 500ms内不再弹出，3秒内不重复弹出相同内容
                                    if (interval >= 500L && (interval >= 3000L || msg != ToastUtils.lastMsg)) {
                                        Toast.makeText(this@JqPlayer.context, msg, Toast.LENGTH_LONG).show()
                                        ToastUtils.lastShowTime = currentTimeMillis
                                        ToastUtils.lastMsg = msg
                                    }
                                }
                            }
                        }
                    }
                })
        }
    }

}
