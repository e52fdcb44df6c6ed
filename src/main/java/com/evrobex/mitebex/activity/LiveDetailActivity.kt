/*
 * Runs a live-room screen. It takes a room id from the launching intent, loads the room details,
 * starts playback or adopts a floating player of the same room, and builds two tab pagers: one for
 * chat and anchor pages, one for match data. For match rooms it also fetches ball info, which
 * drives the data button, the score progress bar and a repeating odds marquee built as spanned
 * text. IM group messages and EventBus events keep the score, follow state, room status, topics
 * and gift animations current. EventBus registration and the delayed watch report follow
 * onStart/onStop, and horseRaceHandler holds the marquee and odds timers, so clearing it cancels
 * both.
 */
package com.evrobex.mitebex.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.kit.view.tab.ext.bindViewPager2
import app.anchor.detail.BaseActivity
import app.anchor.detail.CommunityListCallback
import app.anchor.detail.ExposureListCallback
import app.live.core.activity.AnchorHitRateCallback
import app.anchor.detail.FollowCallback
import app.anchor.detail.IgnoreResultCallback
import app.anchor.detail.LiveInfoCallback
import app.anchor.detail.LiveTopicCallback
import app.anchor.detail.TopicContainerAnimListener
import app.anchor.detail.TopicReplyCallback
import app.anchor.detail.UnfollowConfirmListener
import app.basketball.lineup.AnalysisFragment
import app.basketball.lineup.BasketballAnalysisFragment
import app.basketball.lineup.BasketballCompetitionFragment
import app.basketball.lineup.BasketballLineupFragment
import app.live.main.ui.match.fragment.HotTopicsFragment
import app.basketball.lineup.IndexOddsFragment
import app.basketball.lineup.LineupFragment
import app.basketball.lineup.MatchInformationFragment
import app.live.adapter.AnchorHitRateAdapter
import app.live.adapter.tab.badge.BadgeApplier
import app.live.adapter.RoomTopicReplyAdapter
import app.score.adapter.FragmentListAdapter
import base.BaseFragment
import app.home.fragment.AnchorHitRateFragment
import app.home.fragment.AnchorDetailFragment
import app.home.fragment.GiftRankFragment
import app.home.fragment.LiveChatFragment
import app.home.fragment.ProphesyFragment
import app.live.util.ChatImManager
import app.live.util.DeviceIdHelper
import app.live.util.LiveApi
import app.live.util.OnePassLoginHelper
import app.live.util.MessageParser
import app.live.util.MmkvStore
import app.live.util.TextLinkUtils
import app.live.util.XP2PManager
import app.live.util.ResultCallback
import app.live.util.KeyAccessChecker
import app.live.util.ToastUtils
import app.live.util.UserSession
import app.live.util.ViewFollower
import cn.jzvd.JZDataSource
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import com.lzf.easyfloat.core.FloatingWindowManager
import com.baidu.mobstat.StatService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMUserInfo
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.model.FbInfoBeanResult
import com.evrobex.mitebex.activity.competitiondetails.fragment.MatchFootBallFragment
import com.evrobex.mitebex.adapter.navigator.SlideBlueLineCommonNavigator
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.AbundantRoomBean
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.BkOddsAndDetailResult
import com.evrobex.mitebex.model.CloseChatPanel
import com.evrobex.mitebex.model.CommunityListResult
import com.evrobex.mitebex.model.DataBtnVisibleChanged
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.ExposureListBeanResult
import com.evrobex.mitebex.model.FbOddsAndDetailResult
import com.evrobex.mitebex.model.InformationBean
import com.evrobex.mitebex.model.InformationBeanResult
import com.evrobex.mitebex.model.LiveDetailCallFollow
import com.evrobex.mitebex.model.LiveDetailOrientationChanged
import com.evrobex.mitebex.model.LiveDetailRequestLoginEvent
import com.evrobex.mitebex.model.LoginEvent
import com.evrobex.mitebex.model.PlayFullScreenGift
import com.evrobex.mitebex.model.RoomBean
import com.evrobex.mitebex.model.RoomDetailBean
import com.evrobex.mitebex.model.RoomDetailResult
import com.evrobex.mitebex.model.RoomStatusChangedEvent
import com.evrobex.mitebex.model.RoomTopicDetailResult
import com.evrobex.mitebex.model.RoomTopicReplyBean
import com.evrobex.mitebex.utils.ScoreDataChangedBean
import com.evrobex.mitebex.model.RoomTopicReplyResult
import com.evrobex.mitebex.model.ShowDataViewEvent
import com.evrobex.mitebex.model.SimpleOddsBean
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.UserRelationshipBean
import com.evrobex.mitebex.model.UserRelationshipResult
import com.evrobex.mitebex.model.WatchMatchBean
import com.evrobex.mitebex.view.MarqueeTextView
import com.evrobex.mitebex.widgets.BoldBadgePagerTitleView
import com.evrobex.mitebex.widgets.PlayProgress
import com.evrobex.mitebex.widgets.player.BasePlayer
import com.evrobex.mitebex.widgets.player.JqPlayer
import master.flame.danmaku.ui.widget.DanmakuView
import net.lucode.hackware.magicindicator.MagicIndicator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.net.URL
import java.text.SimpleDateFormat

class LiveDetailActivity : BaseActivity(), View.OnClickListener, ChatImManager.ImMessageListener {
    /**
     * Set true in requestRoomDetail when the room has a match and the data button is shown, false
     * otherwise; setDataBtnVisible(true) brings the button back only while this is true.
     */
    var horseRaceShown: Boolean = false

    /**
     * Created lazily in onStart and used only for the delayed watch-time report; onStop clears its
     * queue, so the timer starts again on every start.
     */
    var animHandler: Handler? = null

    var informationBean: InformationBean? = null

    /**
     * setupDataTabs builds nothing unless both flags are true, so whichever callback sets the
     * second flag is what lets the data tabs appear.
     */
    var dataTabsReady = false
    var oddsReady = false

    /**
     * Found in the layout by initView; loadData2 may swap it for a floating player of the same
     * room taken from another screen.
     */
    var player: JqPlayer? = null
    /**
     * sendTopicReply inserts each reply the server accepted at position 0 of this adapter, so the
     * newest reply is shown first.
     */
    var topicAdapter: RoomTopicReplyAdapter? = null
    var roomId: Long? = null
    /**
     * Written in onStop; onRestart compares against it and reloads the room detail only when more
     * than 30 000 ms have passed.
     */
    var lastStopTime: Long = 0

    /**
     * Kept so that fetchUserRelationship can push a newly fetched relationship into the anchor
     * info page after the tabs exist; null until setupAnchorTabs runs.
     */
    var anchorInfoFragment: AnchorDetailFragment? = null
    var anchorTabFragment: AnchorHitRateFragment? = null
    var exposureFragment: GiftRankFragment? = null
    /**
     * Taken from the room detail's anchor; followClicked uses it for the follow request and for
     * the own-room check, and LiveDetailCallFollow events are matched against it.
     */
    var anchorUid: Long? = null

    /**
     * Last relationship the server returned; updateFollowStatus(null) falls back to its followed
     * flag, and setupAnchorTabs hands it to the chat and info pages when they are built.
     */
    var relationship: UserRelationshipBean? = null
    /**
     * Set only by finishWithFlag; while true, onDestroy and the offline branch of the room-status
     * handler skip Jzvd.releaseAllVideos but still release this screen's player.
     */
    var finishing = false
    /**
     * One main-looper handler shared by the marquee hide timer, the five-minute odds refresh and
     * the landscape retry. Each caller clears all its callbacks before posting, so at most one of
     * these tasks is pending at a time.
     */
    var horseRaceHandler: Handler? = Handler(Looper.getMainLooper())
    /**
     * Filled once fetchBallInfo answers in requestRoomDetail; onGroupCustomMessage merges live
     * score updates into this object, and onDestroy leaves the IM room only when it is non-null.
     */
    var ballInfo: BallInfoBean? = null
    /**
     * Stays 0 until a match room is loaded; the code everywhere sends 1 down the football (Fb)
     * requests and builders and any other value down the basketball (Bk) ones.
     */
    var matchType: Int = 0
    var matchId: Long? = null
    var homeTeamName: String? = null
    var awayTeamName: String? = null
    /**
     * A badge with this number appears on the live tab at recommendIndex while it is above zero,
     * and the count is saved when that tab is selected.
     */
    var unreadCount: Int = 0

    /**
     * Plays the slide-out animation and sets the container to GONE only when it ends, so the
     * animation stays visible. Then it shows the data button again and tells listeners the data
     * view closed.
     */
    fun hideDataPanel() {
        val hideAnim = AnimationUtils.loadAnimation(this, R.anim.anim_data_out)
        findViewById<ConstraintLayout>(R.id.clDataContainer)?.startAnimation(hideAnim)
        hideAnim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                findViewById<ConstraintLayout>(R.id.clDataContainer)?.visibility = View.GONE
                setDataBtnVisible(true)
                EventBus.getDefault().post(ShowDataViewEvent(false))
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })

    }

    /**
     * Shows the odds text in the marquee container only when that container is GONE, so text
     * already on screen is never replaced. It schedules hideHorseRace after 45 000 ms (45 s).
     */
    fun showFullScreenGift(builder: SpannableStringBuilder) {
        if (findViewById<ConstraintLayout>(R.id.horseRaceContainer)!!.visibility == View.GONE) {
            findViewById<ConstraintLayout>(R.id.horseRaceContainer)?.visibility = View.VISIBLE
            findViewById<MarqueeTextView>(R.id.mtvHorseRace)?.text = builder
            // Removes any earlier odds refresh or landscape retry, so the hide timer is the only
            // task pending while the text is shown.
            horseRaceHandler?.removeCallbacksAndMessages(null)
            horseRaceHandler?.postDelayed({
                hideHorseRace()
            }, 45000L)
        }
    }

    /**
     * Completes the cycle started by refreshOdds: the odds text stays up for 45 s, then this hides
     * it and schedules the next request, so a match room refreshes about every 5 min 45 s plus
     * request time. If the container is not VISIBLE, nothing is hidden or scheduled.
     */
    fun hideHorseRace() {
        if (findViewById<ConstraintLayout>(R.id.horseRaceContainer)!!.visibility == View.VISIBLE) {
            findViewById<ConstraintLayout>(R.id.horseRaceContainer)?.visibility = View.GONE
            horseRaceHandler?.removeCallbacksAndMessages(null)
            // Request the odds again five minutes after hiding
            horseRaceHandler?.postDelayed({
                // Without a match id the delayed task does nothing, which ends the odds cycle.
                matchId?.let {
                    refreshOdds(matchType, it)
                }
            }, 300000L)
        }
    }

    /**
     * Turns the room's play URL into a link, keeps that address on the player, and then, unless
     * the room is marked as using external links, rewrites it through the XP2P proxy before
     * building the data source with the room title.
     */
    fun startPlay(roomDetailBean: RoomDetailBean) {
        Log.i(logTag, "startPlay")
        val title = roomDetailBean.title
        var playUrl = TextLinkUtils.linkify(roomDetailBean.suitablePlayUrl())
        // Set before the proxy rewrite, so the player always keeps the address that was not
        // proxied.
        player?.originalPlayUrl = playUrl
        // Uses != true, so a null externalLinks takes the proxy path just as false does.
        if (roomDetailBean.externalLinks != true) {
            playUrl = XP2PManager.toProxyUrl(playUrl)
        }
        val dataSource = playUrl?.let {
            JZDataSource(it).apply { this.title = title }
        }
        // A null URL gives no data source; playback is not started and the only sign is the error
        // log.
        if (dataSource != null) {
            player?.setUp(dataSource, !roomDetailBean.isPlayUrl())
            player?.startVideo()
        } else {
            Log.e("LiveDetail", "playUrl is null")
        }
    }

    /**
     * Hiding always works (INVISIBLE keeps the layout space), but showing again needs
     * horseRaceShown. ViewFollower is sent 0 or 8, the same values as View.VISIBLE and View.GONE,
     * so its copy of the button matches.
     */
    fun setDataBtnVisible(visible: Boolean) {
        if (visible) {
            if (horseRaceShown) {
                findViewById<RelativeLayout>(R.id.rlDataBtn)?.visibility = View.VISIBLE
                ViewFollower.bindView(findViewById<RelativeLayout>(R.id.rlDataBtn), R.id.rlDataBtn)
                ViewFollower.setViewVisibility(R.id.rlDataBtn, 0)
            }
        } else {
            findViewById<RelativeLayout>(R.id.rlDataBtn)?.visibility = View.INVISIBLE
            ViewFollower.setViewVisibility(R.id.rlDataBtn, 8)
        }
    }

    /**
     * @param videoItem 礼物
     */
    class GiftItem(val uid: String?, val videoItem: SVGAVideoEntity) {

        /**
         * Two gift items are equal when uid and video entity are both equal;
         * playingGifts.remove(item) relies on this to drop the entry that finished.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GiftItem) return false
            return uid == other.uid && videoItem == other.videoItem
        }

        /**
         * Uses the same fields as equals, with a null uid counting as 0, so equal items always
         * give equal hashes.
         */
        override fun hashCode(): Int {
            return (uid?.hashCode() ?: 0) * 31 + videoItem.hashCode()
        }

        override fun toString(): String {
            return "VideoItem(uid=$uid, item=$videoItem)"
        }

    }

    /**
     * Takes gifts from the queue in arrival order, and only when nothing is playing; otherwise the
     * finishing gift's callback calls this again.
     */
    fun showNextGift() {
        if (pendingGifts.isEmpty()) return
        if (playingGifts.isEmpty()) {
            // removeAt(0) takes the oldest gift, so the queue is first in, first out.
            val nextItem = pendingGifts.removeAt(0)
            startGift(nextItem)
        }
    }

    /**
     * Plays one gift animation once on the full-screen SVGA view. If the live pager is not on its
     * first page, the gift is skipped and the queue moves on.
     */
    fun startGift(item: GiftItem) {
        // Skipped gifts go through post as well, so the next gift starts in a later main-thread
        // turn and not recursively inside this call.
        if (findViewById<ViewPager2>(R.id.vpContentViewPager)?.currentItem != 0) {
            findViewById<SVGAImageView>(R.id.sivFullScreenGift)?.visibility = View.INVISIBLE
            findViewById<SVGAImageView>(R.id.sivFullScreenGift)?.post {
                playingGifts.remove(item)
                showNextGift()
            }
            return
        }
        // Adding the item before playback makes showNextGift hold back queued gifts until
        // onFinished removes it; gifts passed straight here by showGiftAnimation bypass that
        // check.
        playingGifts.add(item)
        // Stopping first lets a new gift replace any animation still running on the shared view.
        findViewById<SVGAImageView>(R.id.sivFullScreenGift)?.stopAnimation()
        findViewById<SVGAImageView>(R.id.sivFullScreenGift)?.visibility = View.VISIBLE
        findViewById<SVGAImageView>(R.id.sivFullScreenGift)?.setVideoItem(item.videoItem)
        // With loops set to 1 the animation plays once, and onFinished then moves the queue on.
        findViewById<SVGAImageView>(R.id.sivFullScreenGift)?.loops = 1
        findViewById<SVGAImageView>(R.id.sivFullScreenGift)?.callback = object : SVGACallback {
            override fun onPause() {
            }

            override fun onFinished() {
                findViewById<SVGAImageView>(R.id.sivFullScreenGift)?.visibility = View.INVISIBLE
                // Hides the view first, then removes the item and starts the next gift in a later
                // turn, outside the animation callback.
                findViewById<SVGAImageView>(R.id.sivFullScreenGift)?.post {
                    playingGifts.remove(item)
                    showNextGift()
                }
            }

            override fun onRepeat() {
            }

            override fun onStep(frame: Int, percentage: Double) {
            }
        }
        findViewById<SVGAImageView>(R.id.sivFullScreenGift)?.startAnimation()
    }

    /**
     * Runs on the worker thread started by onEventMsg. The gift file is parsed there, and queue
     * and view work happen only inside the completion. A null URL parses nothing, and onError is
     * empty, so a gift that fails to parse never reaches the queue.
     */
    fun showGiftAnimation(
        url: String?,
        activity: LiveDetailActivity,
        msg: PlayFullScreenGift,
        parser: SVGAParser
    ) {
        val parseCompletion = object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                // Posting to the SVGA view makes the queue and view work run on its UI thread,
                // whatever thread the parser completes on.
                activity.findViewById<SVGAImageView>(R.id.sivFullScreenGift)?.post {
                    val item = GiftItem(msg.gift.uid, videoItem)
                    // The current user's own gift plays at once, others wait in the queue
                    if (msg.gift.uid == UserSession.instance.getUserInfo()?.uid) {
                        activity.startGift(item)
                    } else {
                        activity.pendingGifts.add(item)
                        activity.showNextGift()
                    }
                }
            }

            override fun onError() {
            }
        }
        if (url != null) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                parser.decodeFromAssets(url, parseCompletion)
            } else {
                parser.decodeFromURL(URL(url), parseCompletion)
            }
        }
    }

    /**
     * @param type 1: 足球，2篮球
     */
    fun refreshOdds(type: Int, matchId: Long) {

        // The isRestricted flag is cached in KeyAccessChecker and read from the default MMKV store
        // only while it is null, so later calls reuse it; when it is true, no odds are requested
        // and the marquee cycle stops.
        if (KeyAccessChecker.isRestricted == null) {
            KeyAccessChecker.isRestricted =
                MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("", false)
        }
        if (KeyAccessChecker.isRestricted!!) return

        // In landscape the request is retried every 45 s without fetching, until the device is
        // back in portrait.
        if (resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            horseRaceHandler?.removeCallbacksAndMessages(null)
            horseRaceHandler?.postDelayed({
                refreshOdds(type, matchId)
            }, 45 * 1000L)
            return
        }
        // Both branches call the same odds API with the type; only the result class and the text
        // builder differ.
        if (type == 1) {
            LiveApi.getGameOdds(this, matchId, type, object :
                ResultCallback<FbOddsAndDetailResult>(FbOddsAndDetailResult::class.java) {
                override fun handleData(response: FbOddsAndDetailResult) {
                    try {
                        buildFbOddsText(response.data)?.let {
                            // Text that is empty after trimming is not shown, so a match with no
                            // odds and no stats leaves the marquee hidden and starts no new
                            // hide/refresh cycle.
                            if (!TextUtils.isEmpty(it.trim())) {
                                showFullScreenGift(it)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            })
        } else {
            LiveApi.getGameOdds(
                this,
                matchId,
                type,
                object : ResultCallback<BkOddsAndDetailResult>(BkOddsAndDetailResult::class.java) {
                    override fun handleData(response: BkOddsAndDetailResult) {
                        try {
                            buildBkOddsText(response.data)?.let {
                                if (!TextUtils.isEmpty(it.trim())) {
                                    showFullScreenGift(it)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                })
        }
    }

    /**
     * Returns null only when the bean is null, otherwise a builder that may be empty. The odds
     * section comes first. Then one entry per non-null basketball stat, and the stats header is
     * added only if those entries hold visible text.
     */
    fun buildBkOddsText(bean: BkOddsAndDetailResult.BkOddsAndDetailBean?): SpannableStringBuilder? {
        var builder: SpannableStringBuilder? = null
        if (bean != null) {
            val odds = bean.odds
            val technic = bean.technic
            builder = SpannableStringBuilder()
            appendOdds(
                builder,
                getString(R.string.index_ball_give_up),
                getString(R.string.index_ball_total_score),
                odds
            )
            // Each stat goes through appendBkTechnic, which drops stats where both sides are empty
            // or "0", so technicBuilder may stay empty.
            if (technic != null) {
                val technicBuilder = SpannableStringBuilder()
                technic.threePointShoot?.let {
                    appendBkTechnic(technicBuilder, it, getString(R.string.index_ball_three))
                }
                technic.freeThrowShoot?.let {
                    appendBkTechnic(technicBuilder, it, getString(R.string.player_freeThrowHit))
                }
                technic.turnover?.let {
                    appendBkTechnic(technicBuilder, it, getString(R.string.player_turnover))
                }
                technic.foul?.let {
                    appendBkTechnic(technicBuilder, it, getString(R.string.index_ball_foul))
                }
                // Example: if every stat is "0" on both sides, technicBuilder is empty and neither
                // the header nor the stat text is appended.
                if (!TextUtils.isEmpty(technicBuilder.trim())) {
                    builder.append(getString(2131820959))
                    builder.append("")
                    builder.append(technicBuilder)
                }
            }
            trimSuffix(builder, "")
            trimSuffix(builder, "")
        }
        return builder
    }

    /**
     * Same layout as buildBkOddsText, with the football odds titles and five football stats: ball
     * control rate, shots, corners, yellow cards and red cards.
     */
    fun buildFbOddsText(bean: FbOddsAndDetailResult.FbOddsAndDetailBean?): SpannableStringBuilder? {
        var builder: SpannableStringBuilder? = null
        if (bean != null) {
            val odds = bean.odds
            val technic = bean.technic
            builder = SpannableStringBuilder()
            appendOdds(
                builder,
                getString(R.string.index_ball_handicap),
                getString(R.string.index_ball_size),
                odds
            )
            if (technic != null) {
                val technicBuilder = SpannableStringBuilder()
                technic.ball_rate?.let {
                    appendFbTechnic(technicBuilder, it, getString(R.string.index_ball_control_rate))
                }
                technic.shoot?.let {
                    appendFbTechnic(technicBuilder, it, getString(R.string.player_shots))
                }
                technic.corner?.let {
                    appendFbTechnic(technicBuilder, it, getString(R.string.index_ball_corner_ball))
                }
                technic.yellow_card?.let {
                    appendFbTechnic(technicBuilder, it, getString(R.string.index_ball_yellow_card))
                }
                technic.red_card?.let {
                    appendFbTechnic(technicBuilder, it, getString(R.string.index_ball_red_card))
                }
                if (!TextUtils.isEmpty(technicBuilder.trim())) {
                    builder.append(getString(2131820959))
                    builder.append("")
                    builder.append(technicBuilder)
                }
            }
            trimSuffix(builder, "")
            trimSuffix(builder, "")
        }
        return builder
    }

    /**
     * Appends "home title away" for one basketball stat and colours both numbers. Span bounds are
     * read from the builder length right before and after each value, so they stay correct
     * whatever text came before.
     */
    fun appendBkTechnic(
        builder: SpannableStringBuilder,
        data: BkOddsAndDetailResult.BkOddsAndDetailBean.Technic.Data,
        title: String
    ) {
        // && binds tighter than ||, so the stat is kept when either side is non-empty and not "0".
        // Example: home "0", away "3" gives "0 title 3"; home "0", away "" is dropped.
        if (!TextUtils.isEmpty(data.home) && data.home != "0"
            || !TextUtils.isEmpty(data.away) && data.away != "0"
        ) {
            val homeStart = builder.length
            builder.append(data.home)
            val homeEnd = builder.length
            builder.append(" ")
            builder.append(title)
            builder.append(" ")
            val awayStart = builder.length
            builder.append(data.away)
            val awayEnd = builder.length
            builder.append("")
            highlight(builder, homeStart, homeEnd)
            highlight(builder, awayStart, awayEnd)
        }
    }

    /**
     * Football counterpart of appendBkTechnic with the same skip rule and colouring; only the Data
     * type differs.
     */
    fun appendFbTechnic(
        builder: SpannableStringBuilder,
        data: FbOddsAndDetailResult.FbOddsAndDetailBean.Technic.Data,
        title: String
    ) {
        if (!TextUtils.isEmpty(data.home) && data.home != "0"
            || !TextUtils.isEmpty(data.away) && data.away != "0"
        ) {
            val homeStart = builder.length
            builder.append(data.home)
            val homeEnd = builder.length
            builder.append(" ")
            builder.append(title)
            builder.append(" ")
            val awayStart = builder.length
            builder.append(data.away)
            val awayEnd = builder.length
            builder.append("")
            highlight(builder, homeStart, homeEnd)
            highlight(builder, awayStart, awayEnd)
        }
    }

    /**
     * Builds the odds section from odds.y and odds.d. Each array is used only when it has exactly
     * nine entries, and only entries 6, 7 and 8 are joined with "/". Example: entries 6–8 "0.5",
     * "1.95", "1.85" give "0.5/1.95/1.85"; an empty entry 8 leaves "0.5/1.95/".
     */
    fun appendOdds(
        builder: SpannableStringBuilder,
        handicapTitle: String,
        sizeTitle: String,
        odds: SimpleOddsBean?
    ) {
        if (odds != null) {
            val content = SpannableStringBuilder()
            val handicap = odds.y
            // An array of any other length, or null, is ignored without error.
            if (handicap != null && handicap.size == 9) {
                val part = SpannableStringBuilder()
                val start = part.length
                if (!TextUtils.isEmpty(handicap[6])) {
                    part.append(handicap[6])
                    part.append("/")
                }
                if (!TextUtils.isEmpty(handicap[7])) {
                    part.append(handicap[7])
                    part.append("/")
                }
                if (!TextUtils.isEmpty(handicap[8])) {
                    part.append(handicap[8])
                }
                val end = part.length
                // part starts empty, so start is 0 and this check just asks whether any entry was
                // appended before colouring.
                if (start < end) {
                    highlight(part, start, end)
                }
                // The title and two spaces come only with a non-blank part, so a title never
                // stands alone.
                if (!TextUtils.isEmpty(part.trim())) {
                    content.append(handicapTitle)
                    content.append("  ")
                    content.append(part)
                    content.append("")
                }
            }
            val size = odds.d
            if (size != null && size.size == 9) {
                val part = SpannableStringBuilder()
                val start = part.length
                if (!TextUtils.isEmpty(size[6])) {
                    part.append(size[6])
                    part.append("/")
                }
                if (!TextUtils.isEmpty(size[7])) {
                    part.append(size[7])
                    part.append("/")
                }
                if (!TextUtils.isEmpty(size[8])) {
                    part.append(size[8])
                }
                val end = part.length
                if (start < end) {
                    highlight(part, start, end)
                }
                if (!TextUtils.isEmpty(part.trim())) {
                    content.append(sizeTitle)
                    content.append("  ")
                    content.append(part)
                }
            }
            // The section header and content are added to the caller's builder only if one of the
            // two parts gave text.
            if (!TextUtils.isEmpty(content.trim())) {
                builder.append(getString(2131820960))
                builder.append("")
                builder.append(content)
                builder.append("")
            }
        }
    }

    /**
     * Colours [start, end) with a fixed colour resource. SPAN_EXCLUSIVE_EXCLUSIVE keeps text
     * appended later at either edge, such as the title after a home value, from taking on the
     * colour.
     */
    fun highlight(builder: SpannableStringBuilder, start: Int, end: Int) {
        val color = resources.getColor(2131099915)
        builder.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Does nothing when matchId is null. Type 1 asks for football game data and any other type for
     * basketball game data, both read as FbInfoBeanResult; the callback runs only when the
     * response carries data.
     */
    fun fetchBallInfo(callback: (ballInfo: BallInfoBean) -> Unit) {
        matchId?.let {
            if (matchType == 1) {
                LiveApi.getFbGameData(
                    getContext(),
                    hashMapOf<String, Any>("gameId" to it),
                    0,
                    object : ResultCallback<FbInfoBeanResult>(FbInfoBeanResult::class.java) {

                        override fun handleData(response: FbInfoBeanResult) {
                            response.data?.let { info -> callback.invoke(info) }
                        }

                    })
            } else {
                LiveApi.getBkGameData(
                    getContext(),
                    hashMapOf<String, Any>("gameId" to it),
                    0,
                    object : ResultCallback<FbInfoBeanResult>(FbInfoBeanResult::class.java) {

                        override fun handleData(response: FbInfoBeanResult) {
                            response.data?.let { info -> callback.invoke(info) }
                        }

                    })
            }
        }
    }

    /**
     * Closes the keyboard and the chat panel, then, for a non-zero type, toggles the match data
     * panel. The data requests for it are sent only on the first open.
     */
    fun showDataPanel(type: Int, gameId: Long, info: BallInfoBean, view: View?) {
        StatService.onEvent(getContext(), "Data", "")
        if (view != null) {
            try {
                val manager =
                    view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                manager?.hideSoftInputFromWindow(view.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        EventBus.getDefault().post(CloseChatPanel())
        // Type 0 stops here, after the keyboard and chat panel have been closed.
        if (type != 0) {
            try {
                // After inflate the ViewStub leaves the hierarchy, so later calls find null and
                // skip both requests; the panel toggle below still runs every time.
                val stub = findViewById<ViewStub>(2131298765)
                if (stub != null) {
                    stub.inflate()
                    // Football asks for information type 5 and other matches for type 6; a null
                    // matchId is sent as 0.
                    val infoType = if (matchType == 1) 5 else 6
                    LiveApi.getFbGameData(
                        getContext(),
                        hashMapOf<String, Any>("matchId" to (matchId ?: 0L)),
                        infoType,
                        LiveInfoCallback(this, type, gameId, info, InformationBeanResult::class.java)
                    )
                    val params = linkedMapOf<String, Any>()
                    params["matchId"] = matchId ?: 0L
                    LiveApi.getDiaryCommunity(
                        this,
                        2,
                        1,
                        1,
                        null,
                        params,
                        CommunityListCallback(this, type, gameId, info, CommunityListResult::class.java)
                    )
                }
                // A second tap while the panel is visible closes it; otherwise the slide-in
                // starts, the data button is hidden and listeners learn the data view is open.
                if (findViewById<ConstraintLayout>(R.id.clDataContainer)?.visibility == View.VISIBLE) {
                    hideDataPanel()
                } else {
                    val showAnim = AnimationUtils.loadAnimation(this, R.anim.anim_data_in)
                    findViewById<ConstraintLayout>(R.id.clDataContainer)?.visibility = View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.clDataContainer)?.startAnimation(showAnim)
                    setDataBtnVisible(false)
                    EventBus.getDefault().post(ShowDataViewEvent(true))
                }
                // Both close buttons are given their listener again on every call, which only
                // replaces the earlier listener.
                findViewById<ImageView>(R.id.ivPullDataDown)?.setOnClickListener {
                    hideDataPanel()
                }
                findViewById<ImageView>(R.id.ivDataContainerBack)?.setOnClickListener {
                    hideDataPanel()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the data tab pager once dataTabsReady and oddsReady are both true. titles and
     * fragments grow together, so each title index matches its page. Order: match, lineup, then
     * analysis, information, hot topics and index, each only when its condition holds.
     */
    fun setupDataTabs(type: Int, gameId: Long, info: BallInfoBean, information: InformationBean?) {
        if (dataTabsReady && oddsReady) {
            try {
                // A null game_state becomes -1; a non-numeric one throws and the catch below
                // leaves the pager unbuilt.
                val gameState = info.game_state?.toInt() ?: -1
                val fragments: MutableList<BaseFragment> = if (type == 1) {
                    mutableListOf(
                        MatchFootBallFragment.newInstance(type, gameId, gameState, true, info.flashUrl),
                        LineupFragment.newInstance(gameId, info)
                    )
                } else {
                    mutableListOf(
                        BasketballCompetitionFragment.newInstance(gameId, info, true, info.flashUrl),
                        BasketballLineupFragment.newInstance(gameId, info)
                    )
                }
                // The first two titles match the two fragments created above for either sport.
                val titles = mutableListOf(
                    getString(R.string.competition_detail_tab_match),
                    getString(R.string.competition_detail_tab_lineup)
                )
                if (KeyAccessChecker.isRestricted == null) {
                    KeyAccessChecker.isRestricted =
                        MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("", false)
                }
                if (!KeyAccessChecker.isRestricted!!) {
                    titles.add(resources.getString(R.string.competition_detail_tab_analysis))
                    if (type == 1) {
                        fragments.add(AnalysisFragment.newInstance(type, gameId, info))
                    } else {
                        fragments.add(BasketballAnalysisFragment.newInstance(gameId, info))
                    }
                }
                // Takes the first entry of each team name list and keeps both names for
                // ProphesyFragment, which is opened later from an EventMsg.
                homeTeamName = info.home_team_name?.get(0)
                awayTeamName = info.away_team_name?.get(0)
                // The information tab is added when either qingbao or recommend is present; a null
                // information object adds nothing.
                if (information?.qingbao != null || information?.recommend != null) {
                    titles.add(resources.getString(R.string.competition_detail_tab_information))
                    fragments.add(
                        MatchInformationFragment.newInstance(
                            1,
                            gameId,
                            info.game_state,
                            homeTeamName,
                            awayTeamName,
                            information
                        )
                    )
                }
                // topicsTabEnabled starts true, so the hot topics tab is added only after
                // something sets it to false.
                if (!topicsTabEnabled) {
                    titles.add(resources.getString(R.string.competition_detail_tab_hot_topics))
                    fragments.add(HotTopicsFragment.newInstance(gameId))
                }
                // The index tab needs both the isAllowedCode2001 check and an unrestricted flag;
                // the flag is read from MMKV here in case it is still null.
                if (KeyAccessChecker.isAllowedCode2001()) {
                    if (KeyAccessChecker.isRestricted == null) {
                        KeyAccessChecker.isRestricted =
                            MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("", false)
                    }
                    if (!KeyAccessChecker.isRestricted!!) {
                        titles.add(getString(R.string.competition_detail_tab_index))
                        fragments.add(IndexOddsFragment.newInstance(type, gameId, gameState))
                    }
                }
                // A new adapter and indicator are set on each successful call; isDataTabs true
                // selects the data-tab statistics events in initIndicator.
                val fragmentListAdapter = FragmentListAdapter(this, fragments)
                findViewById<ViewPager2>(R.id.vpDataContentViewPager)?.adapter = fragmentListAdapter
                initIndicator(
                    findViewById<MagicIndicator>(R.id.miDataTabs)!!,
                    true,
                    titles,
                    null,
                    findViewById<ViewPager2>(R.id.vpDataContentViewPager)!!,
                    true,
                    null
                )
                // A match with game_state 0 opens on the third tab (index 2); without restriction
                // that is the analysis tab.
                if (info.game_state?.toInt() == 0) {
                    findViewById<ViewPager2>(R.id.vpDataContentViewPager)!!.currentItem = 2
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Attaches a navigator to the indicator, links it to the pager and adds a page callback. Both
     * pagers share this: isDataTabs picks the statistics events and whether the data button
     * slides, and recommendIndex picks the tab that gets the unread badge.
     */
    fun initIndicator(
        indicator: MagicIndicator,
        adjustMode: Boolean,
        titles: List<String>,
        textSize: Int?,
        pager: ViewPager2,
        isDataTabs: Boolean,
        recommendIndex: Int?
    ) {
        // A badge is placed only on the tab at recommendIndex while unreadCount > 0; data tabs
        // pass null and live tabs may pass -1, and neither matches a real index.
        indicator.navigator =
            SlideBlueLineCommonNavigator(this, pager, titles, adjustMode, textSize?.toFloat(), itemBinder = object : BadgeApplier {
                override fun applyBadge(badgePagerTitleView: BoldBadgePagerTitleView, index: Int) {
                    if (index == recommendIndex && unreadCount > 0) {
                        val badge = LayoutInflater.from(this@LiveDetailActivity).inflate(R.layout.layout_badge, null) as TextView
                        badge.text = unreadCount.toString()
                        badgePagerTitleView.badgeView = badge
                    }
                }
            })
        indicator.bindViewPager2(pager)
        // Runs on every page change of either pager: stops a visible gift animation, saves the
        // recommendation read state, slides the data button and logs statistics.
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                Log.i(logTag, "" + position)
                if (findViewById<SVGAImageView>(R.id.sivFullScreenGift)?.visibility == View.VISIBLE) {
                    findViewById<SVGAImageView>(R.id.sivFullScreenGift)?.stopAnimation()
                }
                // Remember that today's recommendations were read
                if (recommendIndex != null && position == recommendIndex && unreadCount > 0) {
                    // Keys get the room id appended, so each room keeps its own state. The date is
                    // formatted 43 200 000 ms (12 hours) earlier: selecting the tab at 10:00 on
                    // the 5th stores the 4th, and at 13:00 stores the 5th.
                    MmkvStore.currentUserStore().encode(
                        readTodayRecommendKey + roomId,
                        dateFormat.format(System.currentTimeMillis() - 43200000L)
                    )
                    MmkvStore.currentUserStore().encode(todayRecommendNumKey + roomId, unreadCount)
                }
                // Only the live pager moves the data button, and only while it is visible.
                if (!isDataTabs) {
                    if (findViewById<RelativeLayout>(R.id.rlDataBtn)?.visibility == View.VISIBLE) {
                        if (position == 0) {
                            // dataBtnPosition records which way the button last slid, so repeated
                            // selections do not replay the animation. Example: for a 80 px wide
                            // button, leaving page 0 slides it 60 px right and coming back slides
                            // it to 0.
                            if (dataBtnPosition != 1) {
                                val animator = ObjectAnimator.ofFloat(
                                    findViewById<RelativeLayout>(R.id.rlDataBtn),
                                    "translationX",
                                    findViewById<RelativeLayout>(R.id.rlDataBtn)!!.width * 3 / 4.0f,
                                    0.0f
                                )
                                animator.duration = 200L
                                animator.start()
                                dataBtnPosition = 1
                            }
                        } else {
                            if (dataBtnPosition != 2) {
                                val animator = ObjectAnimator.ofFloat(
                                    findViewById<RelativeLayout>(R.id.rlDataBtn),
                                    "translationX",
                                    0.0f,
                                    findViewById<RelativeLayout>(R.id.rlDataBtn)!!.width * 3 / 4.0f
                                )
                                animator.duration = 200L
                                animator.start()
                                dataBtnPosition = 2
                            }
                        }
                    }
                }
                // Data pages 0–3 map to four statistics events by position, whatever tabs were
                // actually added; on the live pager only position 1 is logged.
                if (isDataTabs) {
                    when (position) {
                        0 -> StatService.onEvent(getContext(), "DataCompetition", "")
                        1 -> StatService.onEvent(getContext(), "DataLineup", "")
                        2 -> StatService.onEvent(getContext(), "DataAnalysis", "")
                        3 -> StatService.onEvent(getContext(), "DataIndex", "")
                    }
                } else if (position == 1) {
                    StatService.onEvent(getContext(), "AnchorTab", "")
                }
            }
        })
    }

    /**
     * For a logged-in user, asks the server whether the anchor is followed, then updates the
     * follow views and sends the result to the chat and info pages. Logged-out users are shown as
     * not following. Called from loadData2, onRestart and after login.
     */
    fun fetchUserRelationship() {
        // 获取用户是否关注了主播
        if (UserSession.instance.hasUserInfo()) {
            // roomId must already be set; loadData2 assigns it before the first call.
            val params = linkedMapOf<String, Any>("roomId" to roomId!!)
            LiveApi.postRequestDefault(
                this,
                "live-api/v1.5.9/room/getUserRelationship",
                params,
                object :
                    ResultCallback<UserRelationshipResult>(UserRelationshipResult::class.java) {
                    override fun handleData(response: UserRelationshipResult) {
                        // The follow views are updated before relationship is replaced, so a null
                        // followed value falls back to the previous relationship.
                        val followed = response.data.followed
                        updateFollowStatus(followed)
                        relationship = response.data
                        try {
                            // The pages exist only after setupAnchorTabs; if the answer comes
                            // first, findChatFragment and anchorInfoFragment give null and the
                            // pages get the value at creation.
                            val chatFragment =
                                findChatFragment()
                            chatFragment?.setUserRelationship(relationship)
                            anchorInfoFragment?.setRelationship(relationship)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                })
        } else {
            // Logged-out users always see the not-followed state; relationship itself is left as
            // it was.
            updateFollowStatus(false)
        }
    }

    /**
     * Deletes from the last occurrence of suffix to the end when the text ends with it; spans on
     * the remaining text stay. Example: "a/b/" with "/" becomes "a/b".
     */
    fun trimSuffix(
        builder: SpannableStringBuilder,
        suffix: String
    ) {
        if (builder.toString().endsWith(suffix)) {
            builder.delete(
                builder.toString().lastIndexOf(suffix), builder.length
            )
        }
    }

    /**
     * Builds the live pager: chat page first, then anchor info and gift rank, with the hit-rate
     * page inserted at index 2 when allowed. It fills the fan count, sets up the indicator and
     * opens the page asked for by the intent. Posted from the room-detail callback in loadData2.
     */
    fun setupAnchorTabs(
        roomBean: AbundantRoomBean,
        anchor: RoomDetailBean.Anchor,
        predictStatus: Int?
    ) {
        // Three titles in the order chat, info, rank, matching the fragments list built below.
        val titles = mutableListOf(getString(2131821082), getString(2131821081), getString(2131821084))

        val chatFragment = LiveChatFragment()
        val chatArgs = Bundle()
        // The chat page gets match type, match id (0 when null), predict status (0 when null) and
        // the anchor and room beans as arguments.
        chatArgs.putInt("COMMON_GAME_TYPE", matchType)
        chatArgs.putInt("PROPHESY_USER_ID", predictStatus ?: 0)
        chatArgs.putLong("COMMON_GAME_ID", matchId ?: 0L)
        chatArgs.putSerializable("LIVE_DATA_ANCHOR_BEAN", anchor)
        chatArgs.putSerializable("room_bean_param", roomBean)
        chatFragment.arguments = chatArgs
        chatFragment.setUserRelationship(relationship)

        val fans = anchor.fans
        // Counts under 100 000 are shown whole, larger ones in units of 10 000 with one decimal:
        // 99 999 gives "99999", 123 456 gives "12.3万"; a null or negative count gives an empty
        // text.
        val fansText = if (fans != null && fans >= 0L) {
            if (fans < 100000L) {
                fans.toString()
            } else {
                String.format("%.1f万", fans / 10000.0f)
            }
        } else {
            ""
        }
        findViewById<TextView>(R.id.tvFans)!!.text = StringBuilder().append(fansText).append("").toString()

        val infoFragment = AnchorDetailFragment()
        val infoArgs = Bundle()
        infoArgs.putSerializable("room_bean_param", roomBean)
        infoArgs.putSerializable("anchor_param", anchor)
        infoFragment.arguments = infoArgs
        anchorInfoFragment = infoFragment
        infoFragment.setRelationship(relationship)

        val hitRateFragment = AnchorHitRateFragment()
        val hitRateArgs = Bundle()
        hitRateArgs.putSerializable("LIVE_DATA_ANCHOR_BEAN", anchor)
        hitRateFragment.arguments = hitRateArgs
        anchorTabFragment = hitRateFragment

        val rankFragment = GiftRankFragment()
        rankFragment.arguments = Bundle()
        rankFragment.arguments?.putSerializable("anchor_param", anchor)
        exposureFragment = rankFragment

        // findChatFragment depends on the chat page staying at index 0 of this list.
        val fragments: MutableList<BaseFragment> =
            mutableListOf(chatFragment, anchorInfoFragment!!, exposureFragment!!)
        var recommendIndex = -1
        // When the hit-rate page is inserted at 2 in both lists, gift rank moves to 3 and the
        // badge goes on index 2; otherwise recommendIndex stays -1 and no tab gets a badge.
        if (KeyAccessChecker.isAllowedCode2001()) {
            if (KeyAccessChecker.isRestricted == null) {
                KeyAccessChecker.isRestricted =
                    MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("", false)
            }
            if (!KeyAccessChecker.isRestricted!!) {
                titles.add(2, getString(2131821083))
                fragments.add(2, anchorTabFragment!!)
                recommendIndex = 2
            }
        }

        val fragmentListAdapter = FragmentListAdapter(this, fragments)
        findViewById<ViewPager2>(R.id.vpContentViewPager)?.adapter = fragmentListAdapter
        val textSize = resources.getDimension(2131165380).toInt()
        initIndicator(
            findViewById<MagicIndicator>(R.id.miLiveTabs)!!,
            false,
            titles,
            textSize,
            findViewById<ViewPager2>(R.id.vpContentViewPager)!!,
            false,
            recommendIndex
        )

        // The "room_index_key" extra wins; the "index" query parameter is read only when the extra
        // is missing or negative and is parsed with toInt.
        var index = intent.getIntExtra("room_index_key", -1)
        if (index < 0) {
            index = intent.data?.getQueryParameter("index")?.toInt() ?: -1
        }
        // Only 1 to titles.size − 1 is applied; 0 is already the first page and values out of
        // range are ignored.
        if (index > 0 && index < titles.size) {
            findViewById<ViewPager2>(R.id.vpContentViewPager)?.currentItem = index
        }
    }

    /**
     * Returns page 0 of the live pager when it is a LiveChatFragment, otherwise null, for example
     * before setupAnchorTabs has set the adapter.
     */
    fun findChatFragment(): LiveChatFragment? {
        var chatFragment: LiveChatFragment? = null
        try {
            val adapter = findViewById<ViewPager2>(R.id.vpContentViewPager)?.adapter as? FragmentListAdapter
            val fragment = if (adapter != null && adapter.fragments.size > 0) {
                adapter.fragments[0]
            } else {
                null
            }
            if (fragment is LiveChatFragment) {
                chatFragment = fragment
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return chatFragment
    }

    /**
     * Requests one page of replies, 30 per page from pageSize2. Logged-in users go through
     * postRequest; guests use requestCached on the same endpoint. TopicReplyCallback gets the page
     * number with the result.
     */
    fun requestTopicReplies(topicId: Long, page: Int) {
        val replyCallback = TopicReplyCallback(this, page, RoomTopicReplyResult::class.java)
        val params = linkedMapOf<String, Any>("tid" to topicId, "page" to page, "size" to pageSize2)
        if (UserSession.instance.hasUserInfo()) {
            LiveApi.postRequest(this, "live-api/v2.0.0/roomtopic/getRoomTopicReply", params, null, replyCallback)
        } else {
            LiveApi.requestCached(this, "live-api/v2.0.0/roomtopic/getRoomTopicReply", params, null, replyCallback)
        }
    }

    /**
     * Copies the room fields the chat and info pages need into a new AbundantRoomBean; the
     * nickname comes from the anchor (null without one) and the announcement is trimmed.
     */
    fun toAbundantRoomBean(roomDetailBean: RoomDetailBean): AbundantRoomBean {
        val bean = AbundantRoomBean()
        bean.heat = roomDetailBean.heat
        bean.live_type_id = roomDetailBean.live_type_id
        bean.match_id = roomDetailBean.match_id
        bean.nickname = roomDetailBean.anchor?.nickname
        bean.room_id = roomDetailBean.room_id
        bean.room_img = roomDetailBean.room_img
        bean.screenshot_url = roomDetailBean.screenshot_url
        bean.status = roomDetailBean.status
        bean.system_room = roomDetailBean.system_room
        bean.title = roomDetailBean.title
        bean.tagCategory = roomDetailBean.tagCategory
        bean.uid = roomDetailBean.uid
        // announcement?.trim() leaves a null announcement null and removes spaces at both ends
        // otherwise.
        bean.announcement = roomDetailBean.announcement?.trim()
        bean.link_address = roomDetailBean.link_address
        bean.link_address_img = roomDetailBean.link_address_img
        bean.link_address_desc = roomDetailBean.link_address_desc
        return bean
    }

    /**
     * Loads the room detail, sets up the data button and match state, and then calls back with the
     * bean. The callback runs only when the response has data, and it does not wait for the ball
     * info started inside.
     */
    fun requestRoomDetail(callback: (RoomDetailBean) -> Unit) {
        Log.i(logTag, "requestRoomDetail")
        LiveApi.getRoomDetail(
            this,
            roomId!!,
            object : ResultCallback<RoomDetailResult>(RoomDetailResult::class.java) {
                override fun handleData(response: RoomDetailResult) {
                    response.data?.let { roomDetailBean ->

                        if (!roomDetailBean.source_type.isNullOrEmpty()) {
                            // Clears every source's selection and selects the first, so exactly
                            // one source starts selected.
                            roomDetailBean.source_type.forEach {
                                it.isSelected = false
                            }
                            roomDetailBean.source_type[0].isSelected = true
                        }

                        var dataBtnShown = false
                        // 显示比分 进度条
                        if (roomDetailBean.hasMatch()) {

                            // exKeyFlag is cached in KeyAccessChecker after the first MMKV read of
                            // "is_ex_key"; while it is true, match rooms get no data button and no
                            // match state.
                            if (KeyAccessChecker.exKeyFlag == null) {
                                KeyAccessChecker.exKeyFlag =
                                    MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "")
                                        .decodeBool("is_ex_key", false)
                            }

                            if (!KeyAccessChecker.exKeyFlag!!) {

                                findViewById<RelativeLayout>(R.id.rlDataBtn)?.visibility = View.VISIBLE

                                ViewFollower.bindView(findViewById<RelativeLayout>(R.id.rlDataBtn), R.id.rlDataBtn)
                                ViewFollower.setViewVisibility(R.id.rlDataBtn, 0)

                                // horseRaceShown must be set here, or later
                                // setDataBtnVisible(true) calls would keep the button hidden.
                                horseRaceShown = true
                                dataBtnShown = true

                                try {
                                    // matchType and matchId are set before fetchBallInfo, which
                                    // returns early while matchId is null.
                                    matchType = roomDetailBean.getMatchType()
                                    matchId = roomDetailBean.match_id
                                    fetchBallInfo {
                                        ballInfo = it
                                        // The button has no listener from this method until the
                                        // ball info arrives; after that each tap uses the stored
                                        // ball info.
                                        findViewById<RelativeLayout>(R.id.rlDataBtn)?.setOnClickListener { v -> showDataPanel(matchType, matchId ?: 0L, it, v) }
                                        // Starts the odds marquee cycle described at
                                        // hideHorseRace.
                                        refreshOdds(matchType, matchId ?: 0L)
                                        updateBallProgress(matchType, it)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        // Also used when a match room is blocked by exKeyFlag; the progress bar is
                        // collapsed only if it is visible, reversing updateBallProgress.
                        if (!dataBtnShown) {
                            findViewById<RelativeLayout>(R.id.rlDataBtn)?.visibility = View.INVISIBLE
                            ViewFollower.setViewVisibility(R.id.rlDataBtn, 8)
                            horseRaceShown = false
                            if (findViewById<PlayProgress>(R.id.ppPlayerProgress)?.visibility == View.VISIBLE) {
                                val params = findViewById<LinearLayout>(R.id.llLiveTabsContainer)?.layoutParams as? ConstraintLayout.LayoutParams
                                params?.setMargins(0, 0, 0, 0)
                                findViewById<LinearLayout>(R.id.llLiveTabsContainer)?.layoutParams = params
                                findViewById<PlayProgress>(R.id.ppPlayerProgress)?.visibility = View.GONE
                            }
                        }

                        // Runs even when the match branch threw, because that branch catches its
                        // own exceptions.
                        callback.invoke(roomDetailBean)
                    }
                }

            })
    }

    /**
     * Setting finishing before finish() lets onDestroy skip Jzvd.releaseAllVideos.
     */
    fun finishWithFlag() {
        finishing = true
        finish()
    }

    /**
     * Used after the room comes back online or after a long stop; playback starts only when the
     * room is live (status 1) and the player is not already playing.
     */
    fun onRoomDetailReloaded(roomDetail: RoomDetailBean?) {
        roomDetail?.let {
            if (it.status == 1 && player?.state != Jzvd.STATE_PLAYING) {
                startPlay(it)
            }
        }

    }

    /**
     * A non-null argument wins, otherwise the cached relationship is used; if both are null, no
     * view changes. The private chat icon shows only when the anchor is followed and the
     * restricted flag is false.
     */
    fun updateFollowStatus(followed: Boolean?) {
        (followed ?: relationship?.followed)?.let {
            // The three follow views always get the same selected state; followClicked reads
            // tvFollowStatus to choose between following and unfollowing.
            findViewById<TextView>(R.id.tvFollowStatus)?.isSelected = it
            findViewById<TextView>(R.id.tvFollowAnchor)?.isSelected = it
            findViewById<TextView>(R.id.tvTopFollowAnchor)?.isSelected = it
            // The icon's visibility is set only when the view exists in the current layout.
            findViewById<ImageView>(R.id.ivPlayerPrivateChat)?.let { chatView ->
                var visibility = View.VISIBLE
                if (it) {
                    if (KeyAccessChecker.isRestricted == null) {
                        KeyAccessChecker.isRestricted =
                            MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("", false)
                    }
                    if (KeyAccessChecker.isRestricted!!) {
                        visibility = View.GONE
                    }
                } else {
                    visibility = View.GONE
                }
                chatView.visibility = visibility
            }
            // Followed uses one shared string; the not-followed texts come from three separate
            // resources, one per view.
            if (it) {
                val followedText = getString(R.string.live_detail_followed)
                findViewById<TextView>(R.id.tvFollowStatus)?.text = followedText
                findViewById<TextView>(R.id.tvFollowAnchor)?.text = followedText
                findViewById<TextView>(R.id.tvTopFollowAnchor)?.text = followedText
            } else {
                findViewById<TextView>(R.id.tvFollowStatus)?.text =
                    getString(2131821053)
                findViewById<TextView>(R.id.tvFollowAnchor)?.text = getString(2131821054)
                findViewById<TextView>(R.id.tvTopFollowAnchor)?.text =
                    getString(2131821085)
            }
        }

    }

    /**
     * Guests are sent to login. For a logged-in user nothing happens unless tvFollowStatus exists
     * and anchorUid is known. Tapping one's own room shows a toast; otherwise the selected state
     * of tvFollowStatus picks between an unfollow confirmation and a follow request.
     */
    fun followClicked(isAuto: Boolean? = null) {
        // startLogin is called with true, the same value onMessageEvent passes as isDialog.
        if (!UserSession.instance.hasUserInfo()) {
            loginHelper.startLogin(this, true)
        } else if (findViewById<TextView>(R.id.tvFollowStatus) != null) {
            // The own-room check compares the anchor uid as a string with the session uid.
            anchorUid?.let { uid ->
                if (uid.toString() == UserSession.instance.getUserInfo()?.uid) {
                    ToastUtils.showToast(2131821049)
                } else {
                    // Unfollow goes through ConfirmDialog, and UnfollowConfirmListener acts only
                    // if the user confirms.
                    if (findViewById<TextView>(R.id.tvFollowStatus)!!.isSelected) {
                        val dialog = ConfirmDialog(this)
                        dialog.setContent(getString(R.string.live_detail_confirm_cancel_follow))
                        dialog.setCancelText(getString(R.string.live_detail_follow_think))
                        dialog.setListener(UnfollowConfirmListener(this))
                        dialog.show()
                    } else {
                        // The views switch to followed before the request answers; FollowCallback
                        // receives the server result.
                        updateFollowStatus(true)
                        LiveApi.putAttention(this, anchorUid!!, FollowCallback(this, BaseResult::class.java))
                    }
                    StatService.onEvent(this, "follow", "")
                }
            }
        }
    }

    /**
     * Sets up views that need no room data: returns the player to normal screen in landscape,
     * shows the guide stub the first time, and looks up the player view.
     */
    override fun initView() {
        if (resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            player?.post { player?.gotoNormalScreen() }
        }

        // The guide flag is written before the stub is inflated, so the guide is shown once per
        // MMKV store even if inflation fails.
        val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "")
        if (!mmkv.decodeBool(guideKey, false)) {
            MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").encode(guideKey, true)
            findViewById<ViewStub>(R.id.svGuide)?.inflate()
            findViewById<ImageView>(R.id.tvGuidBtn)?.setOnClickListener {
                hideGuide(it)
            }
        }
        // Anything that reads player must run after this assignment; loadData2 relies on it.
        player = findViewById(R.id.playerContainer)

    }

    /**
     * Works out the room id, may adopt a floating player of the same room, and then starts the
     * room detail, relationship and enter-room requests. An id that is null or ≤ 0 finishes the
     * activity at once.
     */
    override fun loadData2() {
        // Order of sources: a serialized RoomBean extra, then the "room_id" query parameter, then
        // the "room_id_key" long extra (0 when missing).
        val roomBean = intent.getSerializableExtra("room_bean_key") as? RoomBean
        roomId = if (roomBean != null) {
            roomBean.room_id
        } else {
            // A query value that is not a number is caught and becomes null, so the long extra is
            // used instead.
            try {
                intent.data?.getQueryParameter("room_id")?.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            } ?: intent.getLongExtra("room_id_key", 0)
        }
        if (roomId == null || roomId!! <= 0) {
            Log.e(logTag, "Finish Activity because of roomId is $roomId")
            finish()
            return
        }

        // Take over the floating player of the same room
        val floatPlayer = BasePlayer.findCurrentJzvd(LiveDetailActivity::class.java.simpleName)
        // Only a player found with screen 2 is handled. The same room's player takes the layout
        // player's place; a player of another room has clearFloatScreen called on it.
        if (floatPlayer != null && floatPlayer.screen == 2) {
            if (floatPlayer is JqPlayer && floatPlayer.roomId == roomId) {
                (floatPlayer.parent as ViewGroup).removeView(floatPlayer)
                FloatingWindowManager.dismiss(LiveDetailActivity::class.java.simpleName, false)
                // The floating player takes the layout player's index and layout params (full size
                // if those are null), so it sits exactly where the layout player was.
                val safeParent = (player?.parent as ViewGroup)
                val pos = safeParent.indexOfChild(player)
                safeParent.removeView(player)
                val lp: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                safeParent.addView(floatPlayer, pos, player?.layoutParams ?: lp)
                // Rebinding the context and setting screen 0 make the adopted player count as this
                // screen's normal player; lifecycle checks for screen 2 no longer skip it.
                floatPlayer.setJzvdContext(this)
                floatPlayer.screen = 0
                player = floatPlayer
            } else {
                floatPlayer.clearFloatScreen()
            }

        }

        BasePlayer.releasePlayer()

        findViewById<RelativeLayout>(R.id.rlFollow)?.setOnClickListener(this)


        findViewById<LinearLayout>(R.id.llLiveTabsContainer)?.setOnClickListener {
            closeChatPanel(it)
        }

        // Set before any request, so the player knows its room id before playback starts.
        player?.roomId = roomId

        // 请求房间详情
        requestRoomDetail {
            // The player keeps the bean; onResume reads its status to decide whether to resume
            // playback.
            player?.roomDetailBean = it

            // Any status other than 1 shows the not-live view; when live, playback starts unless
            // the player's state is already 5.
            if (it.status != 1) {
                player?.showNotLive()
            } else {
                player?.hideNotLive()
                if (player?.state != 5) {
                    startPlay(it)
                }
            }

            // A null or blank marquee hides the advert strip; otherwise the text is shown after a
            // leading space.
            val adContent = it.marquee
            if (adContent.isNullOrBlank()) {
                findViewById<MarqueeTextView>(R.id.tvAdMarquee)?.visibility = View.GONE
            } else {
                findViewById<MarqueeTextView>(R.id.tvAdMarquee)?.visibility = View.VISIBLE
                findViewById<MarqueeTextView>(R.id.tvAdMarquee)?.text = " ${it.marquee}"
            }

            val abundantRoomBean = toAbundantRoomBean(it)
            anchorUid = it.anchor?.uid
            // setupAnchorTabs is posted, so it runs after this callback returns, with the anchor
            // and predict status from this response.
            Handler(Looper.getMainLooper()).post {
                setupAnchorTabs(abundantRoomBean, it.anchor, it.matchPredictStatus)
            }
        }
        // Runs at the same time as the room detail request; the answer may arrive before or after
        // the tabs exist, and fetchUserRelationship handles both.
        fetchUserRelationship()

        val deviceId = DeviceIdHelper.getDeviceId()
        // Reports entering the room with client type 1, the device id and the room id;
        // IgnoreResultCallback receives the response.
        LiveApi.postRequestDefault(
            this,
            "live-api/v1.5.9/room/enterRoomCallback",
            linkedMapOf<String, Any>(
                "clientType" to 1,
                "deviceId" to deviceId,
                "roomId" to roomId!!
            ),
            IgnoreResultCallback(BaseResult::class.java)
        )

        // For guests the mobile number is fetched ahead of time, so a later login step can use it.
        if (!UserSession.instance.hasUserInfo()) {
            loginHelper.prefetchMobileNumber(this)
        }

    }

    /**
     * Gives the tab container a top margin from a dimension resource and shows the progress bar
     * with the match state; requestRoomDetail removes the margin again for rooms without match
     * data.
     */
    fun updateBallProgress(matchType: Int, ballInfo: BallInfoBean) {
        val p = findViewById<LinearLayout>(R.id.llLiveTabsContainer)?.layoutParams as? ConstraintLayout.LayoutParams
        p?.setMargins(
            0,
            resources.getDimension(2131165646).toInt(),
            0,
            0
        )
        findViewById<LinearLayout>(R.id.llLiveTabsContainer)?.layoutParams = p
        findViewById<PlayProgress>(R.id.ppPlayerProgress)?.visibility = View.VISIBLE

        // Filled from ball info: called after fetchBallInfo and again when live score messages
        // change the game state.
        findViewById<PlayProgress>(R.id.ppPlayerProgress)?.updateState(matchType, ballInfo)

    }

    val logTag = "LiveDetailTAG"

    /**
     * The MMKV key that makes the guide appear only once.
     */
    val guideKey = "show_guide_key"

    /**
     * Prefix for the per-room key holding the date the recommendation tab was last read; the room
     * id is appended.
     */
    val readTodayRecommendKey = "read_today_recommend_key"

    val todayRecommendNumKey = "today_recommend_num_key"

    /**
     * Formats the date stored for the recommendation tab.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    /**
     * One helper for all logins in this screen; onActivityResult passes results to it.
     */
    val loginHelper = OnePassLoginHelper()
    /**
     * While true, setupDataTabs leaves out the hot topics tab.
     */
    var topicsTabEnabled = true
    /**
     * Queued gifts from other users, oldest first.
     */
    var pendingGifts: MutableList<GiftItem> = mutableListOf()
    /**
     * Gifts currently on the SVGA view; while this is non-empty, showNextGift leaves the queue
     * alone.
     */
    var playingGifts: MutableList<GiftItem> = mutableListOf()
    /**
     * 1 when the data button is at rest (live page 0), 2 when slid by three quarters of its width;
     * it starts at 1 to match the first page.
     */
    var dataBtnPosition: Int = 1

    /**
     * Passes every activity result to loginHelper after the default handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loginHelper.onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * Back first closes the player's real-time data view, then lets Jzvd handle it; only if
     * neither takes it does the activity close. An exception in either step also leads to the
     * default back.
     */
    override fun onBackPressed() {
        try {
            if (player?.hideRealTimeDataViewIfNeeded() == true) {
                return
            } else if (Jzvd.backPress()) {
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onBackPressed()
    }

    /**
     * Hides the keyboard for the given view if there is one, then asks the chat page to close its
     * panel through EventBus.
     */
    fun closeChatPanel(view: View?) {
        if (view != null) {
            try {
                val manager =
                    view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                manager?.hideSoftInputFromWindow(view.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        EventBus.getDefault().post(CloseChatPanel())
    }

    /**
     * Hides clMain, the container that the exposure-list event shows.
     */
    fun hideChatPanel(view: View) {
        findViewById<ConstraintLayout>(R.id.clMain)?.visibility = View.GONE
    }

    /**
     * 点击跟随
     */
    override fun onClick(v: View?) {
        // Only the three follow text views are handled; they log a statistics event and call
        // followClicked, and other ids are ignored.
        when (v?.id) {
            R.id.tvFollowAnchor,
            R.id.tvFollowStatus,
            R.id.tvTopFollowAnchor -> {
                StatService.onEvent(getContext(), "follow", "")
                followClicked()
            }
        }
    }

    fun hideGuide(view: View) {
        findViewById<ConstraintLayout>(R.id.clGuideContainer)?.visibility = View.GONE
    }

    /**
     * Highlights the tapped row, then asks for confirmation. On confirm it posts the row's chosen
     * side and sends recommend record request type 6 with the room id (0 when null) and the row's
     * id ("0" when null).
     */
    fun onBetItemClick(
        liveDataAdapter: AnchorHitRateAdapter,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // notifyDataSetChanged redraws every row so the old selection is cleared and the new one
        // shown.
        liveDataAdapter.selectedPosition = position
        liveDataAdapter.notifyDataSetChanged()
        val recommendId = liveDataAdapter.data[position]._id
        val dialog = ConfirmDialog(getContext())
        dialog.setContent(getString(R.string.live_detail_post_the_order))
        dialog.contentTextSize = 14.0f
        dialog.setCancelText("")
        dialog.setOkText("")
        // The listener runs only on confirm; cancelling leaves the row selected and sends nothing.
        dialog.setListener(object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                val params = linkedMapOf<String, Any>()
                params["roomId"] = roomId ?: 0L
                params["recommendId"] = recommendId ?: "0"
                val choseSideStr = liveDataAdapter.getItem(position).choseSideStr
                EventBus.getDefault()
                    .post(EventMsg("LIVE_DETAIL_SHOW_EXPOSURE_LIST_ITEM_RESULT", choseSideStr))
                LiveApi.getRecommendRecord(
                    getContext(),
                    6,
                    params,
                    AnchorHitRateCallback(this@LiveDetailActivity, BaseResult::class.java)
                )
            }
        })
        dialog.show()
    }

    /**
     * Shows the data button again and plays the slide-out; TopicContainerAnimListener handles what
     * happens when it ends.
     */
    fun closeTopic(view: View) {
        setDataBtnVisible(true)
        val closeAnim = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out)
        findViewById<ConstraintLayout>(R.id.clTopicContainer)?.startAnimation(closeAnim)
        closeAnim.setAnimationListener(TopicContainerAnimListener(this))
    }

    /**
     * Handles only the send action with non-empty text. The field is cleared and the keyboard
     * hidden before the request; on success the new reply is added at the top of the list. Returns
     * true for every action, so the editor never handles one itself.
     */
    fun sendTopicReply(topicId: Long?, view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            val content = view?.text.toString()
            if (!TextUtils.isEmpty(content)) {
                // The text is cleared before the login check, so a guest's text is gone when the
                // login request is posted.
                view?.text = ""
                if (view != null) {
                    try {
                        val manager =
                            view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        manager?.hideSoftInputFromWindow(view.windowToken, 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                try {
                    val userInfo = UserSession.instance.getUserInfo()
                    // Without a session user nothing is sent and login is requested with isDialog
                    // false.
                    if (userInfo != null) {
                        val replyCallback =
                            object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
                                override fun handleData(response: StringDataResult) {
                                    // Built locally from the sent text and the session user's
                                    // nickname, uid and avatar, with the current time; the
                                    // server's returned data becomes its id when it parses as a
                                    // Long.
                                    val reply = RoomTopicReplyBean(
                                        0,
                                        content,
                                        0,
                                        userInfo.nickname,
                                        System.currentTimeMillis(),
                                        response.data?.toLong(),
                                        userInfo.uid,
                                        userInfo.user_img
                                    )
                                    topicAdapter?.addData(0, reply)
                                }
                            }
                        // A null topicId sends nothing; the text is already cleared.
                        if (topicId != null) {
                            val params = linkedMapOf<String, Any>("tid" to topicId, "content" to content)
                            LiveApi.postRequest(this, "live-api/v2.0.0/roomtopic/reply", params, null, replyCallback)
                        }
                    } else {
                        EventBus.getDefault().post(LiveDetailRequestLoginEvent(isDialog = false))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return true
    }

    /**
     * Hides the keyboard on ACTION_DOWN and returns false, so the touch continues to the normal
     * handling, such as scrolling the topic content.
     */
    fun hideKeyboardOnTouch(view: View?, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN && view != null) {
            try {
                val manager =
                    view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                manager?.hideSoftInputFromWindow(view.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return false
    }

    /**
     * Likes a topic once: nothing happens while the like button is selected. On success the
     * counter goes up by one and both the counter and the button are selected, which blocks
     * further likes.
     */
    fun likeTopic(topicId: Long?, view: View?) {
        val likeBtn = findViewById<ImageView>(R.id.ivLikeTopicBtn)
        if (likeBtn != null && !likeBtn.isSelected) {
            val agreeCallback = object : ResultCallback<BaseResult>(BaseResult::class.java) {
                override fun handleData(response: BaseResult) {
                    // Works only when the counter text is a number; the new value is the old one
                    // plus one.
                    findViewById<TextView>(R.id.tvLikeTopicNum)?.let { numView ->
                        val count =
                            findViewById<TextView>(R.id.tvLikeTopicNum)?.text?.toString()?.toInt() ?: 0
                        numView.text = (count + 1).toString()
                    }
                    findViewById<TextView>(R.id.tvLikeTopicNum)?.isSelected = true
                    findViewById<ImageView>(R.id.ivLikeTopicBtn)?.isSelected = true
                }
            }
            if (topicId != null) {
                val params = linkedMapOf<String, Any>("tid" to topicId)
                LiveApi.postRequest(this, "live-api/v2.0.0/roomtopic/topicAgree", params, null, agreeCallback)
            }
        }
    }

    /**
     * Stores the current match as a watched match with a false flag, unless it is already stored,
     * so another ten-minute report for the same match does not reset the flag.
     */
    fun reportWatchLongTime() {
        matchId?.let { id ->
            val watched = MmkvStore.currentUserStore()
                .decodeParcelable("watch_long_time_match", WatchMatchBean::class.java)
            if (watched?.matchId != id) {
                MmkvStore.currentUserStore().encode("watch_long_time_match", WatchMatchBean(id, false))
            }
        }
    }

    /**
     * After a rotation, fetches the ball info again and refreshes the progress bar for the new
     * orientation (realtime bar in landscape, normal bar in portrait), then posts the orientation
     * so other pages can adapt.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isLandscape = resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
        if (isLandscape) {
            Log.i(logTag, "onConfigurationChanged ORIENTATION_LANDSCAPE")
            // The fetch happens only when that orientation's progress view exists in the current
            // layout.
            if (findViewById<PlayProgress>(R.id.ppRealtimePlayerProgress) != null) {
                fetchBallInfo {
                    findViewById<PlayProgress>(R.id.ppRealtimePlayerProgress)?.updateState(
                        matchType,
                        it
                    )
                }
            }

        } else {
            Log.i(logTag, "onConfigurationChanged ORIENTATION_PORTRAIT")
            if (findViewById<PlayProgress>(R.id.ppPlayerProgress) != null) {
                fetchBallInfo {
                    findViewById<PlayProgress>(R.id.ppPlayerProgress)?.updateState(
                        matchType,
                        it
                    )
                }
            }

        }

        EventBus.getDefault().post(LiveDetailOrientationChanged(isLandscape))
    }

    /**
     * Page size sent as "size" when topic replies are requested.
     */
    val pageSize2 = 30
    val firstPage = 1
    var pageIndex = firstPage

    /**
     * Sets the layout before anything else, so initView and loadData2 find their views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492927)
        Log.i(logTag, "onCreate")
    }

    /**
     * Reapplies the cached relationship to the follow views when the not-live view appears.
     */
    fun onNotLiveShown() {
        updateFollowStatus(null)
    }

    override fun onC2cCustomMessage(msgId: String?, sender: V2TIMUserInfo?, content: String?) {

    }

    override fun onGroupTextMessage(
        msgId: String?,
        groupId: String?,
        sender: V2TIMGroupMemberInfo?,
        text: String?
    ) {

    }

    /**
     * Releases what this screen holds: leaves the IM room when ball info was loaded, frees the
     * danmaku view, cancels the marquee and odds timers and removes the data button from
     * ViewFollower.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (ballInfo != null) {
            ChatImManager.quitRoom(this)
        }

        findViewById<DanmakuView>(R.id.dvDanmakuView)?.release()
        // A player in screen 2 is left running so it can go on outside this screen; other players
        // are released, with releaseAllVideos skipped after finishWithFlag.
        if (player?.screen != 2) {
            if (!finishing) {
                Jzvd.releaseAllVideos()
            }
            player?.release()
        }
        horseRaceHandler?.removeCallbacksAndMessages(null)
        ViewFollower.attachedViews.remove(R.id.rlDataBtn)
        ViewFollower.viewPositions.remove(R.id.rlDataBtn)
    }

    /**
     * Ignores gifts in landscape and when the live pager is not on its first page. The parser is
     * created here and parsing runs on a new thread; startGift checks the page again before
     * playing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: PlayFullScreenGift) {

        if (resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return
        }
        if (findViewById<ViewPager2>(R.id.vpContentViewPager)?.currentItem != 0) return

        Log.i(logTag, "msg name:" + msg.gift.name + " uid:" + msg.gift.uid)
        val parser = SVGAParser(this)
        val url = msg.gift?.dynamicImg
        // Parsing and any network download happen off the main thread; showGiftAnimation posts its
        // results back to the view.
        Thread {
            showGiftAnimation(url, this, msg, parser)
        }.start()
    }

    override fun onMemberEnter2(groupId: String?, members: List<V2TIMGroupMemberInfo>?) {

    }

    /**
     * After login, fetches the relationship again so the follow views show the new user's state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        fetchUserRelationship()
    }

    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    /**
     * Status 0 or 2 counts as offline: the not-live view appears, tvFollowAnchor copies the follow
     * state of tvFollowStatus and its text, and playback is released. Any other status hides the
     * not-live view and reloads the room detail, which starts playback only if the room reports
     * status 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RoomStatusChangedEvent?) {
        event?.let {
            val data = it.bean
            data?.let {
                if (data.status == 0 || data.status == 2) {
                    Log.i(logTag, "RoomStatusChanged offline")
                    player?.showNotLive()
                    // Only tvFollowAnchor is updated here; the other two follow views keep their
                    // state.
                    findViewById<TextView>(R.id.tvFollowAnchor)?.isSelected =
                        findViewById<TextView>(R.id.tvFollowStatus)?.isSelected ?: false
                    if (findViewById<TextView>(R.id.tvFollowAnchor)?.isSelected == true) {
                        findViewById<TextView>(R.id.tvFollowAnchor)?.text = getString(
                            R.string.live_detail_followed
                        )
                    } else {
                        findViewById<TextView>(R.id.tvFollowAnchor)?.text = getString(
                            2131821054
                        )
                    }
                    // After finishWithFlag only this screen's player is released, not all videos.
                    if (!finishing) {
                        Jzvd.releaseAllVideos()
                    }
                    player?.release()

                } else {
                    Log.i(logTag, "RoomStatusChanged online")
                    player?.hideNotLive()
                    requestRoomDetail {
                        onRoomDetailReloaded(it)
                    }
                }

            }
        }
    }

    /**
     * Playback stops when the screen leaves the foreground unless the player is in screen 2; the
     * danmaku view is paused only once prepared.
     */
    override fun onPause() {
        super.onPause()
        if (player?.screen != 2) {
            Jzvd.releaseAllVideos()
        }

        val danmakuView = findViewById<DanmakuView>(R.id.dvDanmakuView)
        if (danmakuView != null && danmakuView.isPrepared()) {
            danmakuView.pause()
        }
    }

    /**
     * Forwards permission results to the player's helper when the player has one.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val permissionHelper = player?.permissionHelper
        permissionHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * A stop longer than 30 s reloads the room detail, which may start playback again; the follow
     * state is fetched after every restart. Example: back after 20 s refreshes only the
     * relationship.
     */
    override fun onRestart() {
        super.onRestart()
        if (System.currentTimeMillis() - lastStopTime > 30 * 1000) {
            requestRoomDetail {
                onRoomDetailReloaded(it)
            }
        }

        fetchUserRelationship()

    }

    /**
     * Resumes playback unless the room is offline (status 0 or 2). When no Jzvd is current, for
     * example after onPause released all videos, the player starts again; otherwise Jzvd resumes
     * its current video.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (player?.roomDetailBean?.status == 0 || player?.roomDetailBean?.status == 2) {
                Log.i(logTag, "Not live, not restart")
            } else {
                if (Jzvd.CURRENT_JZVD == null) {
                    player?.startVideo()
                } else {
                    // The saved value is written back after the call, so any change
                    // goOnPlayOnResume makes to JZUtils.SYSTEM_UI does not stay.
                    val tempStates = JZUtils.SYSTEM_UI
                    Jzvd.goOnPlayOnResume()
                    JZUtils.SYSTEM_UI = tempStates
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val danmakuView = findViewById<DanmakuView>(R.id.dvDanmakuView)
        if (danmakuView != null && danmakuView.isPrepared() && danmakuView.isPaused()) {
            danmakuView.resume()
        }
    }

    /**
     * Registers for EventBus and starts the 600 000 ms (ten minute) watch timer; onStop undoes
     * both, so only an uninterrupted ten minutes in the foreground reports the match.
     */
    override fun onStart() {
        super.onStart()
        player?.onStart()
        // Events posted while the screen is stopped are not received, because onStop unregisters.
        EventBus.getDefault().register(this)
        if (animHandler == null) {
            animHandler = Handler(Looper.getMainLooper())
        }
        // Record the match after ten minutes of watching
        animHandler!!.postDelayed({
            reportWatchLongTime()
        }, 10 * 60 * 1000L)
    }

    override fun onStop() {
        super.onStop()
        player?.onStop()
        // Cancels the watch timer, and lastStopTime is recorded for the restart check.
        animHandler?.removeCallbacksAndMessages(null)
        EventBus.getDefault().unregister(this)
        lastStopTime = System.currentTimeMillis()
    }

    /**
     * Follows only when the event names this room's anchor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: LiveDetailCallFollow) {
        if (msg.anchorUid == anchorUid) {
            followClicked()
        }
    }

    /**
     * Handles string-keyed events from pages and adapters; unknown keys are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: EventMsg) {
        when (msg.key) {
            "LIVE_DETAIL_SHOW_TOPIC" -> {
                // obj must be a Long topic id; anything else is ignored.
                val topicId = msg.obj as? Long
                topicId?.let {
                    setDataBtnVisible(false)
                    // The stub is inflated only the first time; after that it is out of the
                    // hierarchy and this call does nothing while the container is reused.
                    findViewById<ViewStub>(R.id.svTopic)?.inflate()

                    val anim = AnimationUtils.loadAnimation(
                        this,
                        R.anim.anim_bottom_in
                    )
                    findViewById<ConstraintLayout>(R.id.clTopicContainer)?.visibility =
                        View.VISIBLE
                    findViewById<ConstraintLayout>(R.id.clTopicContainer)?.startAnimation(anim)


                    findViewById<ImageView>(R.id.ivCloseTopic)!!.setOnClickListener {
                        closeTopic(it)
                    }

                    // "[icon]" is 6 characters long, so the image span from 0 to 6 covers exactly
                    // that placeholder in the hint.
                    val builder = SpannableStringBuilder()
                    builder.append("[icon]").append(" ").append(getString(2131821761))
                    // The drawable's bounds come from two dimension resources, so the hint icon's
                    // size is set apart from the text size.
                    builder.setSpan(
                        ImageSpan(
                            this@LiveDetailActivity,
                            2131624008
                        ).apply {
                            drawable.setBounds(
                                0,
                                0,
                                resources.getDimension(2131165413).toInt(),
                                resources.getDimension(2131165391).toInt()
                            )
                        },
                        0,
                        6,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    findViewById<EditText>(R.id.etEditTopicReply)?.hint = builder


                    // 发送评论
                    findViewById<EditText>(R.id.etEditTopicReply)?.setOnEditorActionListener { v, actionId, event ->
                        sendTopicReply(topicId, v, actionId, event)
                    }

                    findViewById<LinearLayout>(R.id.llTopicScrollContent)?.setOnTouchListener { v, event ->
                        hideKeyboardOnTouch(v, event)
                    }


                    // 点赞
                    val topicClickListener = View.OnClickListener {
                        likeTopic(topicId, it)
                    }
                    findViewById<TextView>(R.id.tvLikeTopicNum)!!.setOnClickListener(topicClickListener)
                    findViewById<ImageView>(R.id.ivLikeTopicBtn)!!.setOnClickListener(
                        topicClickListener
                    )

                    val topicCallback = LiveTopicCallback(
                        this,
                        topicId,
                        RoomTopicDetailResult::class.java
                    )
                    val params =
                        linkedMapOf<String, Any>("tid" to topicId)
                    // Logged-in users get the per-user topic detail; guests get the cached one.
                    // LiveTopicCallback gets the topic id with either result.
                    if (UserSession.instance.hasUserInfo()) {
                        LiveApi.postRequest(
                            this,
                            "live-api/v2.0.0/roomtopic/getRoomTopicDetailForMe",
                            params,
                            null,
                            topicCallback
                        )
                    } else {
                        LiveApi.requestCached(
                            this,
                            "live-api/v2.0.0/roomtopic/getRoomTopicDetail",
                            params,
                            null,
                            topicCallback
                        )
                    }

                }
            }

            "LIVE_DETAIL_SHOW_PROPHESY" -> {
                // Guests are sent to login and no panel opens.
                if (UserSession.instance.hasUserInfo()) {
                    setDataBtnVisible(false)
                    val prophesyFragment =
                        ProphesyFragment.newInstance(
                            roomId,
                            matchId,
                            matchType,
                            homeTeamName,
                            awayTeamName
                        )
                    // replace removes any prediction page shown earlier in the same container.
                    supportFragmentManager.beginTransaction().let {
                        it.replace(R.id.flPopFragment, prophesyFragment)
                        it.commit()
                    }
                    findViewById<FrameLayout>(R.id.flPopFragment)!!.visibility = View.VISIBLE
                    findViewById<FrameLayout>(R.id.flPopFragment)!!.animation =
                        AnimationUtils.loadAnimation(
                            getContext(),
                            R.anim.anim_bottom_in
                        )
                } else {
                    loginHelper.startLogin(this, true)
                }
            }

            "LIVE_DETAIL_FOLLOW_ANCHOR" -> {
                // Hard cast: obj must be a Boolean, and any other value throws here.
                updateFollowStatus(msg.obj as Boolean)
            }

            "LIVE_DETAIL_SHOW_EXPOSURE_LIST" -> {
                // The exposure list gets a new adapter and a fresh request (record type 5) on
                // every event; the stub is inflated only the first time.
                findViewById<ViewStub>(R.id.svExposureList)?.inflate()

                findViewById<ConstraintLayout>(R.id.clMain)?.visibility = View.VISIBLE
                findViewById<ImageView>(R.id.ivHideList)!!.setOnClickListener {
                    hideChatPanel(it)
                }
                findViewById<RecyclerView>(R.id.rvExposureList)!!.layoutManager =
                    LinearLayoutManager(getContext())
                val exposureAdapter = AnchorHitRateAdapter()
                findViewById<RecyclerView>(R.id.rvExposureList)!!.adapter = exposureAdapter
                LiveApi.getRecommendRecord(
                    getContext(),
                    5,
                    linkedMapOf(),
                    ExposureListCallback(
                        exposureAdapter,
                        this,
                        ExposureListBeanResult::class.java
                    )
                )
                // Row taps lead to onBetItemClick with this adapter.
                exposureAdapter.setOnItemClickListener { adapter, view, position ->
                    onBetItemClick(
                        exposureAdapter,
                        adapter,
                        view,
                        position
                    )
                }
            }

            else -> {
            }
        }
    }

    /**
     * isPrefetch chooses between fetching the mobile number ahead of time and starting login;
     * isDialog is passed on in both cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LiveDetailRequestLoginEvent?) {
        event?.let {
            if (it.isPrefetch) {
                loginHelper.prefetchMobileNumber(
                    this,
                    false,
                    it.isDialog
                )
            } else {
                loginHelper.startLogin(this, it.isDialog)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ViewFollower.ViewBean) {
        ViewFollower.updateMargin(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(msg: DataBtnVisibleChanged) {
        setDataBtnVisible(msg.visible)
    }


    /**
     * Handles custom IM group messages. Only score updates whose game_id matches the loaded
     * ballInfo are used. A score change is merged and posted at once; a change of game_state or
     * state_str is merged and shown on the progress bar. Parse errors are caught and printed.
     */
    override fun onGroupCustomMessage(
        msgId: String?,
        groupId: String?,
        sender: V2TIMGroupMemberInfo?,
        content: String?
    ) {
        try {
            // Any message that does not parse to ScoreDataChangedBean is ignored.
            val bean = MessageParser.parseCustomMessage(content)
            if (bean is ScoreDataChangedBean) {
                val payload = bean.data?.payload
                val updatedBallInfo = MessageParser.parseBallInfoList(bean.data?.topic, payload)

                updatedBallInfo?.forEach {
                    val oldBall = ballInfo
                    // Updates for other games, or before ballInfo is loaded, are skipped.
                    if (oldBall != null && oldBall.game_id != null && oldBall.game_id == it.game_id) {
                        // Worked out before any merge, so it compares against the old state.
                        val stateChanged = !(oldBall.game_state == it.game_state &&
                            oldBall.state_str == it.state_str)
                        // Example: 1–0 becoming 2–0 in the same state merges, posts the refresh
                        // string and oldBall, then stops at the return below without a progress
                        // update.
                        if (oldBall.home_score != it.home_score ||
                            oldBall.away_score != it.away_score
                        ) {
                            BallInfoBean.merge(it, oldBall)
                            EventBus.getDefault().post("COMPETITION_FRAGMENT_REFRESH_DATA")
                            EventBus.getDefault().post(oldBall)
                            Log.e("===--->eventBusLIVE", "-------------接收到消息啦")
                        }
                        // return@forEach only goes on to the next parsed item; it does not leave
                        // the method.
                        if (!stateChanged) {
                            return@forEach
                        }
                        // On a state change merge is called again (a second time if the score also
                        // changed) before the progress bar is refreshed with oldBall.
                        BallInfoBean.merge(it, oldBall)
                        updateBallProgress(matchType, oldBall)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * start() picks the screen for a room: the live room when it has a valid id, is live and
     * exKeyFlag is false, otherwise the competition details of the match.
     */
    companion object {
        @JvmStatic
        fun start(context: Context?, roomId: Long?, matchId: Long?, matchType: Int?, liveCount: Int?) {
            try {
                // Needs roomId > 0 and a null or positive liveCount; for example, liveCount 0
                // always opens the competition details.
                if (roomId != null && roomId > 0L && (liveCount == null || liveCount > 0)) {
                    if (KeyAccessChecker.exKeyFlag == null) {
                        KeyAccessChecker.exKeyFlag =
                            MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("is_ex_key", false)
                    }
                    // Like the checks in requestRoomDetail, exKeyFlag is read from "is_ex_key"
                    // only while its cached value is null.
                    if (!KeyAccessChecker.exKeyFlag!!) {
                        context?.startActivity(
                            Intent(context, LiveDetailActivity::class.java).putExtra("room_id_key", roomId)
                        )
                        return
                    }
                }
                // The fallback runs when the room checks fail or exKeyFlag is true; with a null
                // context nothing opens.
                if (context != null) {
                    CompetitionDetailsActivity.start(context, matchId, matchType, null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
