/*
 * Shows the detail screen for one football or basketball match. onCreate takes the game type and
 * id from intent extras, or from a deep-link query when both are absent, then fetches the match
 * and hands it to bindBallInfo. bindBallInfo fills the header, starts two more requests and joins
 * a chat room whose listener merges live score pushes into ballInfo. The tabs are built by
 * updateFragmentInfo, which does nothing until both informationLoaded and communityLoaded are
 * true. Header views shrink and move with the AppBarLayout offset, and every view lookup goes
 * through findViewCached.
 */
package com.evrobex.mitebex.activity

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.baidu.mobstat.StatService
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.lzy.okgo.cache.CacheMode
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMUserInfo
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.model.FbInfoBeanResult
import com.evrobex.mitebex.activity.competitiondetails.fragment.MatchFootBallFragment
import com.evrobex.mitebex.activity.teamdetail.BasketBallTeamDetailActivity
import com.evrobex.mitebex.activity.teamdetail.FootBallTeamDetailActivity
import com.evrobex.mitebex.adapter.navigator.ClipCommonNavigator
import com.evrobex.mitebex.dialog.ShareDialogFragment
import com.evrobex.mitebex.model.BooleanDataResult
import com.evrobex.mitebex.model.CommunityListResult
import com.evrobex.mitebex.model.InformationBean
import com.evrobex.mitebex.model.InformationBeanResult
import com.evrobex.mitebex.model.LoginEvent
import com.evrobex.mitebex.model.RoomInfoBean
import com.evrobex.mitebex.model.RoomInfoByMatchIdResult
import com.evrobex.mitebex.model.ScreenShootEvent
import com.evrobex.mitebex.utils.DomainManager
import com.evrobex.mitebex.utils.ScoreDataChangedBean
import com.evrobex.mitebex.view.CustomTextView
import com.evrobex.mitebex.view.MarqueeTextView
import com.evrobex.mitebex.view.MyVideoView
import app.anchor.detail.BaseActivity
import app.anchor.detail.BadgeInitializer
import app.anchor.detail.CompetitionInfoCallback
import app.anchor.detail.CompetitionListCallback
import app.anchor.detail.CompetitionPageChangeCallback
import app.anchor.detail.ShareMatchCallback
import app.anchor.detail.StickerCreateCallback
import app.basketball.lineup.AnalysisFragment
import app.basketball.lineup.BasketballAnalysisFragment
import app.basketball.lineup.BasketballCompetitionFragment
import app.basketball.lineup.BasketballLineupFragment
import app.live.main.ui.match.fragment.HotTopicsFragment
import app.basketball.lineup.IndexOddsFragment
import app.basketball.lineup.LineupFragment
import app.basketball.lineup.MatchInformationFragment
import app.score.adapter.FragmentListAdapter
import base.BaseFragment
import app.live.util.ChatImManager
import app.live.util.KeyAccessChecker
import app.live.util.LiveApi
import app.live.util.MatchScoreManager
import app.live.util.MessageParser
import app.live.util.OnePassLoginHelper
import app.live.util.ResultCallback
import app.live.util.UserSession
import app.kit.view.tab.ext.bindViewPager2
import kotlin.jvm.internal.Ref
import kotlin.random.Random
import kotlin.random.nextUInt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import net.lucode.hackware.magicindicator.MagicIndicator
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Match detail screen. The header, the tab pager, sharing and the screenshot flow all read the
 * shared gameType, gameId and ballInfo fields.
 */
class CompetitionDetailsActivity : BaseActivity() {

    /**
     * Each of these is assigned only inside updateFragmentInfo, so reading one earlier throws. The
     * three basketball fields are set only when gameType is not 1.
     */
    lateinit var matchFootBallFragment: MatchFootBallFragment
    lateinit var lineupFootballFragment: LineupFragment
    lateinit var analysisFootballFragment: AnalysisFragment
    lateinit var indexFootBallFragment: IndexOddsFragment
    lateinit var matchBasketBallFragment: BasketballCompetitionFragment
    lateinit var lineupBasketballFragment: BasketballLineupFragment
    lateinit var analysisBasketBallFragment: BasketballAnalysisFragment

    /**
     * Maps a view id to the view that findViewCached found for it. Only non-null lookups are
     * stored.
     */
    private var viewCache = mutableMapOf<Int, View>()
    /**
     * Pages for the ViewPager2. updateFragmentInfo fills this list only while it is empty, and it
     * must stay in step, item by item, with the tab titles built there.
     */
    private val fragments = mutableListOf<BaseFragment>()
    // 赛事类型
    private var gameType = 1
    // 赛事Id
    private var gameId = 0L
    /**
     * Assigned at the end of bindBallInfo. Live score items are merged into this same object, so
     * it always holds the latest known state.
     */
    var ballInfo: BallInfoBean? = null
    /**
     * These ratios are set in onCreate as a dimension divided by the tab_height dimension.
     * onAppBarOffsetChanged multiplies them by the scroll offset to move views. For example, a
     * ratio of 0.3 at offset -100 moves a view by 30px.
     */
    private var backTranslationScale = 0f
    private var iconTranslationXScale = 0f
    private var iconTranslationYScale = 0f
    private var scoreTranslationXScale = 0f
    private var timeTranslationScale = 0f
    /**
     * Each name is index 0 of the bean's name list, or empty. When both names are empty, sharing
     * opens the dialog without a share bean.
     */
    var homeTeamName = ""
    var awayTeamName = ""
    /**
     * Passed to the login helper and matched again in onMessageEvent(LoginEvent), so that only a
     * login started here resumes the screenshot.
     */
    private val loginRequestCode = 20002
    /**
     * updateFragmentInfo checks qingbao and recommend on this bean to decide whether the
     * information tab and its fragment are added.
     */
    var informationBean: InformationBean? = null
    /**
     * Both flags must be true before updateFragmentInfo builds anything, so it can be called after
     * each request finishes and acts only after the second one.
     */
    var informationLoaded = false
    var communityLoaded = false

    /**
     * Starts as true, so the hot topics tab is absent unless this is switched off before the tabs
     * are built.
     */
    var isCommunityEmpty = true

    companion object {
        /**
         * Returns without starting anything when gameId or gameType is null. The hot-topics extra
         * is added only when non-null, so in that case onCreate reads it as false.
         */
        fun start(context: Context, gameId: Long?, gameType: Int?, isShowCommunityFragment: Boolean?) {
            if (gameType == null || gameId == null) {
                return
            }

            if (isShowCommunityFragment == null) {
                context.startActivity<CompetitionDetailsActivity>("COMMON_GAME_ID" to gameId, "COMMON_GAME_TYPE" to gameType)
            } else {
                context.startActivity<CompetitionDetailsActivity>("COMMON_GAME_ID" to gameId, "COMMON_GAME_TYPE" to gameType,
                    "COMMON_GO_TO_HOT" to isShowCommunityFragment)
            }
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Sharing goes one of two ways. When neither cached flag is set, it asks the server for room
     * info by match id and lets ShareMatchCallback take over. Otherwise it opens the share dialog
     * directly.
     */
    private fun onShareClick(view: View) {
        StatService.onEvent(getContext(), "MatchShare", "")
        // The flag is read from MMKV once and then kept in KeyAccessChecker, so later checks skip
        // storage.
        if (KeyAccessChecker.isRestricted == null) {
            KeyAccessChecker.isRestricted = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("", false)
        }
        if (!KeyAccessChecker.isRestricted!!) {
            if (KeyAccessChecker.exKeyFlag == null) {
                KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("is_ex_key", false)
            }
            // The loading indicator is shown before the request. The early return stops the dialog
            // below from also opening, and roomInfo is an empty holder passed to the callback.
            if (!KeyAccessChecker.exKeyFlag!!) {
                showLoading()
                val roomInfo = Ref.ObjectRef<RoomInfoBean>()
                val matchIds = gameId.toString()
                val callback = ShareMatchCallback(roomInfo, this, RoomInfoByMatchIdResult::class.java)
                val params = LiveApi.instance.addCommonParams(null)
                params["matchIds"] = matchIds
                LiveApi.instance.requestCached(
                    this,
                    "live-api/v1.5.9/room/webGetRoomInfoByMatchId",
                    params,
                    CacheMode.NO_CACHE,
                    callback
                )
                return
            }
        }
        // Without team names there is nothing to put in a title, so the dialog gets a null bean.
        if (homeTeamName.isEmpty() && awayTeamName.isEmpty()) {
            val shareDialog =
                ShareDialogFragment.newInstance(null)
            val suppmanager = (getContext() as BaseActivity).supportFragmentManager
            shareDialog.show(suppmanager, "share_fragment")
        } else {
            val title =
                findViewCached<TextView>(R.id.tvTitle).text.toString() + " " + homeTeamName + " vs " + awayTeamName
            // Example: gameType 1 and gameId 123 give h5Web + "/match?match_type=1&match_id=123".
            // Any other type writes match_type=2.
            val sharePic =
                DomainManager.instance.domain.h5Web + (if (gameType == 1) "/match?match_type=1&match_id="
                else "/match?match_type=2&match_id=") + gameId
            val iconSourceId = resources.getString(R.string.share_normal_content)
            val shareDialog =
                ShareDialogFragment.newInstance(ShareDialogFragment.ShareBean.create(title, sharePic, iconSourceId, null))
            val supManager = (getContext() as BaseActivity).supportFragmentManager
            shareDialog.show(supManager, "share_fragment")
        }
    }

    /**
     * The first tap while this is 2 only slides the button mostly off-screen and sets the value to
     * 1. Taps after that take a screenshot.
     */
    var shotScreenState = 2 //2显示  1隐藏

    private fun onShotScreenClick(view: View) {
        if (shotScreenState == 2) {//2显示
            if (shotScreenState != 1) {
                // Moves the button left by 36/52 of its width. A 52px wide button moves 36px, so a
                // 16px strip stays visible to tap.
                val animator = ObjectAnimator.ofFloat(
                    findViewCached<ImageView>(R.id.ivShotScreen), "translationX", 0f,
                    -findViewCached<ImageView>(R.id.ivShotScreen).width * 36 / 52.toFloat()
                )
                animator.duration = 200
                animator.start()
                shotScreenState = 1
            }
        } else {
            // Screenshots need a logged-in user. Otherwise login is started with loginRequestCode,
            // and the LoginEvent handler retries the screenshot.
            if (UserSession.instance.hasUserInfo()) {
                requestScreenShot()
            } else {
                OnePassLoginHelper.login(this, false, loginRequestCode)
            }
        }
    }

    /**
     * verticalOffset is 0 when the bar is fully expanded and grows negative as it collapses.
     * totalScrollRange is the tab_height dimension passed from onCreate, so percent = 1 - (-offset
     * / range). With range 200 and offset -100, percent is 0.5. Titles scale and fade by percent,
     * icons and scores move by the ratio fields, and the away icon moves horizontally opposite to
     * the home icon.
     */
    private fun onAppBarOffsetChanged(
        totalScrollRange: Float,
        appBarLayout: AppBarLayout?,
        verticalOffset: Int
    ) {
        Log.i("AppBarLayoutTag", "verticalOffset: $verticalOffset")
        val percent = 1 - -verticalOffset / totalScrollRange
        applyScale(findViewCached<TextView>(R.id.tvTitle), percent)
        applyScale(findViewCached<TextView>(R.id.tvCompetitionDate), percent)
        applyScale(findViewCached<TextView>(R.id.tv_center), percent)
        applyScale(findViewCached<MarqueeTextView>(R.id.tvHomeTeamName), percent)
        applyScale(findViewCached<MarqueeTextView>(R.id.tvAwayTeamName), percent)
        applyScale(findViewCached<TextView>(R.id.tvHalfScore), percent)
        findViewCached<TextView>(R.id.tvCompetitionTime).translationY = -timeTranslationScale * verticalOffset
        findViewCached<ImageView>(R.id.ivBack).translationY = -backTranslationScale * verticalOffset
        findViewCached<SimpleDraweeView>(R.id.sdvHomeIcon).translationY = -iconTranslationYScale * verticalOffset
        findViewCached<SimpleDraweeView>(R.id.sdvHomeIcon).translationX = -iconTranslationXScale * verticalOffset
        findViewCached<SimpleDraweeView>(R.id.sdvAwayIcon).translationY = -iconTranslationYScale * verticalOffset
        findViewCached<SimpleDraweeView>(R.id.sdvAwayIcon).translationX = iconTranslationXScale * verticalOffset
        findViewCached<CustomTextView>(R.id.tvHomeScore).translationY = -iconTranslationYScale * verticalOffset
        findViewCached<CustomTextView>(R.id.tvHomeScore).translationX = scoreTranslationXScale * verticalOffset
        findViewCached<CustomTextView>(R.id.tvAwayScore).translationY = -iconTranslationYScale * verticalOffset
        findViewCached<CustomTextView>(R.id.tvAwayScore).translationX = -scoreTranslationXScale * verticalOffset
        // The match time never shrinks below 0.8 scale, and the icons and scores never below 0.6,
        // even when percent keeps falling.
        if (percent > 0.8f) {
            findViewCached<TextView>(R.id.tvCompetitionTime).scaleX = percent
            findViewCached<TextView>(R.id.tvCompetitionTime).scaleY = percent
        } else {
            findViewCached<TextView>(R.id.tvCompetitionTime).scaleX = 0.8f
            findViewCached<TextView>(R.id.tvCompetitionTime).scaleY = 0.8f
        }
        if (percent > 0.6f) {
            findViewCached<SimpleDraweeView>(R.id.sdvHomeIcon).scaleX = percent
            findViewCached<SimpleDraweeView>(R.id.sdvHomeIcon).scaleY = percent
            findViewCached<CustomTextView>(R.id.tvHomeScore).scaleX = percent
            findViewCached<CustomTextView>(R.id.tvHomeScore).scaleY = percent
            findViewCached<SimpleDraweeView>(R.id.sdvAwayIcon).scaleX = percent
            findViewCached<SimpleDraweeView>(R.id.sdvAwayIcon).scaleY = percent
            findViewCached<CustomTextView>(R.id.tvAwayScore).scaleX = percent
            findViewCached<CustomTextView>(R.id.tvAwayScore).scaleY = percent
        } else {
            findViewCached<SimpleDraweeView>(R.id.sdvHomeIcon).scaleX = 0.6f
            findViewCached<SimpleDraweeView>(R.id.sdvHomeIcon).scaleY = 0.6f
            findViewCached<CustomTextView>(R.id.tvHomeScore).scaleX = 0.6f
            findViewCached<CustomTextView>(R.id.tvHomeScore).scaleY = 0.6f
            findViewCached<SimpleDraweeView>(R.id.sdvAwayIcon).scaleX = 0.6f
            findViewCached<SimpleDraweeView>(R.id.sdvAwayIcon).scaleY = 0.6f
            findViewCached<CustomTextView>(R.id.tvAwayScore).scaleX = 0.6f
            findViewCached<CustomTextView>(R.id.tvAwayScore).scaleY = 0.6f
        }
    }

    /**
     * Both names come from index 0 of their lists, while updateHeader uses the language index from
     * settings. The info request passes type 5 for football and 6 for basketball with key
     * "matchId". Its callback and the community callback each receive this activity and the bean.
     */
    private fun bindBallInfo(ballInfo: BallInfoBean) {

        homeTeamName = ballInfo.home_team_name?.get(0)?:""
        awayTeamName = ballInfo.away_team_name?.get(0)?:""
        findViewCached<SimpleDraweeView>(R.id.sdvHomeIcon).setOnClickListener {
            openHomeTeamDetail(ballInfo, it)
        }
        findViewCached<SimpleDraweeView>(R.id.sdvAwayIcon).setOnClickListener {
            openAwayTeamDetail(ballInfo, it)
        }
        LiveApi.instance.getFbGameData(
            getContext(), mapOf<String,Any>(Pair("matchId",gameId)),
            if (gameType == 1) 5 else 6,
            CompetitionInfoCallback(this, ballInfo, InformationBeanResult::class.java)
        )
        LiveApi.instance.getDiaryCommunity(
            this,
            2,
            1,
            1,
            null,
            mutableMapOf<String, Any>( "matchId" to gameId),
            CompetitionListCallback(this, ballInfo, CommunityListResult::class.java)
        )
        // updateHeader runs with initUi true here only, which is the one time team logos are
        // loaded.
        updateHeader(true, ballInfo)
        this.ballInfo=ballInfo
        // The room is entered after ballInfo is assigned, so score messages that arrive already
        // have an object to merge into. onDestroy leaves the room with the same listener.
        ChatImManager.enterRoom(scoreChangeListener)
    }

    /**
     * 配置标签和页面
     */
    fun updateFragmentInfo(ballInfo: BallInfoBean) {
        if (informationLoaded && communityLoaded) {
            // The titles are rebuilt on every call and must match the fragments list position for
            // position. Each optional title below uses the same condition as its fragment: data
            // with analysis, message with information, hot topics with community, and talk with
            // the odds fragment.
            val titleRes = mutableListOf<String>(
                getResources().getString(R.string.fragment_home_football_match),
                getResources().getString(R.string.fragment_home_football_line_up)
            )
            if (KeyAccessChecker.isRestricted == null) {
                KeyAccessChecker.isRestricted = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("", false)
            }
            if (!KeyAccessChecker.isRestricted!!) {
                titleRes.add (getResources().getString(R.string.fragment_home_compon_data))
            }
            if (informationBean?.qingbao != null ||(informationBean?.recommend != null)){
                titleRes.add (getResources().getString(R.string.match_message))
            }
            val communityTitle = getResources().getString(R.string.competition_detail_tab_hot_topics)
            // This is the position the hot topics tab takes if it is added, taken before it is
            // appended. Example: with no restriction and information present, the titles are
            // match, lineup, data and message, so the index is 4.
            val indexBadge = titleRes.size
            if (!isCommunityEmpty) {
                titleRes.add(communityTitle)
            }
            if (KeyAccessChecker.isAllowedCode2001()){
                if (KeyAccessChecker.isRestricted == null) {
                    KeyAccessChecker.isRestricted = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("", false)
                }
                if (!KeyAccessChecker.isRestricted!!) {
                    titleRes.add (getResources().getString(R.string.fragment_home_talk_data))
                }
            }

            // Created on every call and for both sports. Both branches use it as the last page
            // when the 2001 check passes and the flag is clear.
            indexFootBallFragment = IndexOddsFragment.newInstance(
                gameType,
                gameId,
                ballInfo.game_state?.toInt() ?: -1
            )
            // Pages are created only on the first successful call. A later call rebuilds the
            // titles and adapter over the same list.
            if (fragments.size < 1) {
                if (gameType == 1) {
                    matchFootBallFragment = MatchFootBallFragment.newInstance(
                        gameType,
                        gameId,
                        ballInfo.game_state?.toInt() ?: -1,
                        false,
                        ballInfo.flashUrl
                    )
                    lineupFootballFragment = LineupFragment.newInstance(
                        gameId,
                        ballInfo
                    )

                    fragments.add(matchFootBallFragment)
                    fragments.add(lineupFootballFragment)
                    if (KeyAccessChecker.isRestricted == null) {
                        KeyAccessChecker.isRestricted = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("", false)
                    }
                    if (!KeyAccessChecker.isRestricted!!) {
                        analysisFootballFragment = AnalysisFragment.newInstance(
                            gameType,
                            gameId,
                            ballInfo
                        )
                        fragments.add(analysisFootballFragment)
                    }
                    if (informationBean?.qingbao != null ||(informationBean?.recommend != null)){
                        fragments.add(MatchInformationFragment.newInstance(
                            1,
                            gameId,
                            ballInfo.game_state,
                            ballInfo.home_team_name?.get(0),
                            ballInfo.away_team_name?.get(0),
                            informationBean
                        ))
                    }
                    if (!isCommunityEmpty) {
                        fragments.add(HotTopicsFragment.newInstance(gameId))
                    }
                    if (KeyAccessChecker.isAllowedCode2001()) {
                        if (KeyAccessChecker.isRestricted == null) {
                            KeyAccessChecker.isRestricted = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("", false)
                        }
                        if (!KeyAccessChecker.isRestricted!!){
                            fragments.add(indexFootBallFragment)
                        }
                    }
                } else {
                    matchBasketBallFragment = BasketballCompetitionFragment.newInstance(
                        gameId,
                        ballInfo,
                        false,
                        ballInfo.flashUrl
                    )
                    lineupBasketballFragment = BasketballLineupFragment.newInstance(
                        gameId,
                        ballInfo
                    )
                    analysisBasketBallFragment = BasketballAnalysisFragment.newInstance(
                        gameId,
                        ballInfo
                    )
                    fragments.add(matchBasketBallFragment)
                    fragments.add(lineupBasketballFragment)
                    if (KeyAccessChecker.isRestricted == null) {
                        KeyAccessChecker.isRestricted = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("", false)
                    }
                    if (!KeyAccessChecker.isRestricted!!){
                        fragments.add(analysisBasketBallFragment)
                    }
                    if (informationBean?.qingbao != null ||(informationBean?.recommend != null)){
                        fragments.add(MatchInformationFragment.newInstance(
                            2,
                            gameId,
                            ballInfo.game_state,
                            ballInfo.home_team_name?.get(0),
                            ballInfo.away_team_name?.get(0),
                            informationBean
                        ))
                    }
                    if (!isCommunityEmpty) {
                        fragments.add(HotTopicsFragment.newInstance(gameId))
                    }
                    if (KeyAccessChecker.isAllowedCode2001()) {
                        if (KeyAccessChecker.isRestricted == null) {
                            KeyAccessChecker.isRestricted = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("", false)
                        }
                        if (!KeyAccessChecker.isRestricted!!){
                            fragments.add(indexFootBallFragment)
                        }
                    }
                }
            }
            val navigator = ClipCommonNavigator(
                getContext(),
                findViewCached<ViewPager2>(R.id.viewPager),
                titleRes,
                null,
                BadgeInitializer(this,indexBadge)
            )
            findViewCached<MagicIndicator>(R.id.miTabs).navigator = navigator
            findViewCached<MagicIndicator>(R.id.miTabs) bindViewPager2 findViewCached<ViewPager2>(R.id.viewPager)
            findViewCached<ViewPager2>(R.id.viewPager).adapter = FragmentListAdapter(this, fragments)
            // Keeping every page off-screen alive means switching tabs never recreates a fragment.
            findViewCached<ViewPager2>(R.id.viewPager).offscreenPageLimit = (fragments.size)
            findViewCached<ViewPager2>(R.id.viewPager).requestDisallowInterceptTouchEvent(false)
            findViewCached<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(CompetitionPageChangeCallback(this))
            var skip = false
            // indexOf returns -1 when there is no hot topics tab. At least two tabs always come
            // before it, so a value above 0 means it exists.
            if (intent.getBooleanExtra("COMMON_GO_TO_HOT",false) ){
                val indexOf = titleRes.indexOf(communityTitle)
                if (indexOf > 0 ) {
                    findViewCached<ViewPager2>(R.id.viewPager).setCurrentItem(indexOf)
                    skip = true
                }
            }
            // When no jump to hot topics happened, a game whose state is "0" opens on the third
            // tab, as long as there are more than two tabs.
            if (skip.not() && ballInfo.game_state?.toInt() == 0 && titleRes.size >2){
                findViewCached<ViewPager2>(R.id.viewPager).setCurrentItem(2)
            }
        }
    }

    /**
     * Logs one analytics event for tab positions 0 to 3. Any other index logs nothing.
     */
    fun trackTabClick(index:Int){
        when(index){
            0 ->{
                StatService.onEvent(getContext(),"MatchCompetition","")
            }
            1 ->{
                StatService.onEvent(getContext(),"MatchLineup","")
            }
            2 ->{
                StatService.onEvent(getContext(),"MatchAnalysis","")
            }
            3 ->{
                StatService.onEvent(getContext(),"IndexAnalysis","")
            }
        }
    }

    /**
     * Only group custom messages are handled. The other callbacks do nothing.
     */
    private val scoreChangeListener = object : ChatImManager.ImMessageListener {
        override fun onMemberEnter2(groupID: String?, memberInfoList: List<V2TIMGroupMemberInfo>?) {

        }

        override fun onGroupCustomMessage(
            groupID: String?,
            nameCard: String?,
            ex: V2TIMGroupMemberInfo?,
            data: String?
        ) {
            try {
                // Only score-change messages are used. Each parsed item whose game_id equals the
                // current match's is merged into ballInfo. Any exception while parsing or updating
                // is printed and the message is dropped.
                val messageBean = MessageParser.parseCustomMessage(data)
                if (messageBean is ScoreDataChangedBean) {
                    val payload = messageBean.data?.payload
                    MessageParser.parseBallInfoList(messageBean.data?.topic, payload)?.let {
                        it.forEach { item ->
                            ballInfo?.let { currentBallInfo ->
                                if (currentBallInfo.game_id != null && currentBallInfo.game_id == item.game_id) {
                                    BallInfoBean.merge(item, currentBallInfo)
                                    //和屏幕上的比分做比较，如果不一样，才手工发送事件，否则不发送
                                    val currentHomeScore = findViewCached<CustomTextView>(R.id.tvHomeScore).text.toString()
                                    val currentAwayScore = findViewCached<CustomTextView>(R.id.tvAwayScore).text.toString()
                                    // Compares against the text on screen rather than the previous
                                    // bean, so an update that leaves the displayed scores
                                    // unchanged posts nothing and does not redraw the header.
                                    if (currentBallInfo.home_score != currentHomeScore
                                        || currentBallInfo.away_score != currentAwayScore
                                    ) {
                                        EventBus.getDefault().post("COMPETITION_FRAGMENT_REFRESH_DATA")
                                        EventBus.getDefault().post(currentBallInfo)
                                        Log.e("===--->eventBus", "-------------直播比分更换，发送消息出去啦")
                                        updateHeader(false, currentBallInfo)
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

        override fun onC2cCustomMessage(sender: String?, senderInfo: V2TIMUserInfo?, data: String?) {

        }

        override fun onGroupTextMessage(
            groupID: String?,
            nameCard: String?,
            ex: V2TIMGroupMemberInfo?,
            data: String?
        ) {

        }

        override fun onJoined() {

        }
    }

    /**
     * Football opens the football team page, and every other type opens the basketball one, with
     * home_team_id as the extra.
     */
    private fun openHomeTeamDetail(info: BallInfoBean, view: View) {
        if (gameType != 1) {
            getContext().startActivity<BasketBallTeamDetailActivity>("TEAM_DETAIL_ID" to info.home_team_id)
        } else {
            getContext().startActivity<FootBallTeamDetailActivity>("TEAM_DETAIL_ID" to info.home_team_id)
        }
    }

    /**
     * Does nothing when the away team id is null or empty.
     */
    private fun openAwayTeamDetail(info: BallInfoBean, view: View) {
        info.away_team_id?.let {
                if (gameType == 1) {
                    val context = getContext()
                    if (it.isNotEmpty()) {
                        context.startActivity<FootBallTeamDetailActivity>("TEAM_DETAIL_ID" to it)
                    }
                } else {
                    val context = getContext()
                    if (it.isNotEmpty()) {
                        context.startActivity<BasketBallTeamDetailActivity>("TEAM_DETAIL_ID" to it)
                    }
                }
        }
    }

    /**
     * Returning true marks the error as handled by MediaPlayer's contract, so the completion
     * listener is not called for it. A static background image replaces the video.
     */
    private fun onVideoError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        findViewCached<MyVideoView>(R.id.videoBgView).setBackgroundResource(R.drawable.imgs_home_jiangqiu_hou)
        return true
    }

    /**
     * Restarting on completion makes the background video loop.
     */
    private fun onVideoCompletion(mp: MediaPlayer?) {
        findViewCached<MyVideoView>(R.id.videoBgView).start()
    }

    /**
     * The date field is in seconds and is multiplied by 1000 for Date. A null date becomes 0 and
     * shows the epoch in the device's time zone. Logos load only when initUi is true, and the 5001
     * check fails clears both icons.
     */
    fun updateHeader(
        initUi: Boolean,
        info: BallInfoBean
    ) {
        // The league name and round are joined by three spaces and trimmed, so a blank round
        // leaves only the name.
        findViewCached<TextView>(R.id.tvTitle).text = "${info.union_name?.get(0)}   ${info.round}".trim()
        val dateToStr = Date((info.gtime ?: 0L) * 1000)
        findViewCached<TextView>(R.id.tvCompetitionDate).text = SimpleDateFormat("yyyy-MM-dd  HH:mm").format(dateToStr)
        if (initUi) {
            if (KeyAccessChecker.isAllowedCode5001()) {
                info.home_team_logo?.let {
                    findViewCached<SimpleDraweeView>(R.id.sdvHomeIcon).setImageURI(thumbnailUrl(it))
                }
                info.away_team_logo?.let {
                    findViewCached<SimpleDraweeView>(R.id.sdvAwayIcon).setImageURI(thumbnailUrl(it))
                }
            } else {
                findViewCached<SimpleDraweeView>(R.id.sdvHomeIcon).setImageURI("")
                findViewCached<SimpleDraweeView>(R.id.sdvAwayIcon).setImageURI("")
            }

        }

        // The language index from settings chooses the name entry. home_team_name and
        // away_team_name must be non-null and have that index, or this throws.
        val index = MatchScoreManager.loadSetting().language
        findViewCached<MarqueeTextView>(R.id.tvHomeTeamName).text =
            info.home_team_name!![index] + (if (gameType == 2) "" else "")
        findViewCached<MarqueeTextView>(R.id.tvAwayTeamName).text =
            info.away_team_name!![index] + (if (gameType == 2) "" else "")
        // An empty or null score shows as "0", though the state check below may blank it again.
        findViewCached<CustomTextView>(R.id.tvHomeScore).text =
            if (info.home_score.isNullOrEmpty()) "0" else info.home_score
        findViewCached<CustomTextView>(R.id.tvAwayScore).text =
            if (info.away_score.isNullOrEmpty()) "0" else info.away_score
        findViewCached<TextView>(R.id.tv_center).text = "-"
        findViewCached<TextView>(R.id.tvHalfScore).text = "(${info.home_half_score}-${info.away_half_score})"
        // State "1" gets the start mark and "3" the end mark in front of state_str. Other states
        // show state_str alone.
        val stateTxt = when (info.game_state) {
            "1" -> getString(R.string.competition_start_mark) + "  ${info.state_str}"
            "3" -> getString(R.string.competition_end_mark) + "  ${info.state_str}"
            else -> info.state_str
        }
        // Scores are blanked and the half score hidden when the state is 0 or below, except -1. A
        // null state counts as 0. For example, "0" hides them, while "-1" and "2" show them.
        if ((info.game_state?.toInt() ?: 0) <= 0 && info.game_state?.toInt() != -1){
            findViewCached<CustomTextView>(R.id.tvHomeScore).text =""
            findViewCached<CustomTextView>(R.id.tvAwayScore).text =""
            findViewCached<TextView>(R.id.tv_center).text =""
            findViewCached<TextView>(R.id.tvHalfScore).visibility = View.INVISIBLE
        } else {
            findViewCached<TextView>(R.id.tvHalfScore).visibility = View.VISIBLE
        }
        findViewCached<TextView>(R.id.tvCompetitionTime).text = stateTxt
        findViewCached<TextView>(R.id.tvCompetitionTime).visibility = View.VISIBLE
        findViewCached<ImageView>(R.id.ivShotScreen).visibility = View.VISIBLE
    }

    /**
     * Example: "a.png" becomes "a.png?imageMogr2/thumbnail/144x144", a request for a 144x144
     * image.
     */
    private fun thumbnailUrl(url: String) = "${url}?imageMogr2/thumbnail/" + "144x144"


    /**
     * Alpha follows scale, so a header that is fully collapsed, with scale near 0, is also
     * invisible.
     */
    private fun applyScale(view: View, scale: Float) {
        view.scaleX = scale
        view.scaleY = scale
        view.alpha = scale
    }

    /**
     * When the odds fragment reports it is visible, capture is postponed. An event with state 0 is
     * posted, and capture happens in onMessageEvent(ScreenShootEvent) once state 1 arrives.
     */
    private fun requestScreenShot() {
        if (IndexOddsFragment.sFragmentVisible) {
            EventBus.getDefault().post(ScreenShootEvent(0))
        } else {
            captureScreenshot()

        }
    }

    /**
     * Copies the window's drawing cache into a new bitmap before the cache is turned off and
     * destroyed, since the copy is what survives.
     */
    private fun captureScreenshot() {
        val decorView = getWindow().decorView
        decorView.isDrawingCacheEnabled = true
        decorView.buildDrawingCache()
        val bitmap: Bitmap? = Bitmap.createBitmap(decorView.drawingCache, 0, 0, decorView.measuredWidth, decorView.measuredHeight)
        decorView.isDrawingCacheEnabled = false
        decorView.destroyDrawingCache()
        // The file name uses a random unsigned int seeded from the clock, and an existing file
        // with that name is deleted first.
        val ran = Random(System.currentTimeMillis())
        val ints = ran.nextUInt()
        val picName = "screen_capture_$ints.jpg"
        var sticker: String? = null
        if (bitmap != null) {
            try {
                val shareImageDir = File("${getExternalFilesDir(null)?.absolutePath}/share_images/")
                if (!shareImageDir.exists()) {
                    shareImageDir.mkdirs()
                }
                val stickerFile = File(shareImageDir.path, picName)
                if (stickerFile.exists()) {
                    stickerFile.delete()
                }
                val fOut = FileOutputStream(stickerFile)
                fOut.use {
                    // Writes a JPEG at quality 90. use closes the stream even when compress or
                    // flush throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut)
                    fOut.flush()
                }
                sticker = stickerFile.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // This call runs even when saving failed, in which case sticker is still null.
        LiveApi.instance.setAuthorization(this, 1003, StickerCreateCallback(this,sticker,null,null,null,null,null,
            BooleanDataResult::class.java))
    }

    /**
     * The intent extras are read first. The deep-link query parameters are used only when both
     * extras are 0 or below. Example: ?match_type=2&match_id=99 gives basketball game 99.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_competition_details)

        gameType = intent.getIntExtra("COMMON_GAME_TYPE", 0)
        gameId = intent.getLongExtra("COMMON_GAME_ID", 0)

        if (KeyAccessChecker.exKeyFlag == null) {
            KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("is_ex_key", false)
        }
        // The share icon is hidden whenever the flag is set.
        if (KeyAccessChecker.exKeyFlag!!)findViewCached<ImageView>(R.id.ivShare).visibility = View.GONE else findViewCached<ImageView>(R.id.ivShare).visibility = View.VISIBLE
        if (gameType <= 0 && gameId <= 0) {
            gameType = (intent.data?.getQueryParameter("match_type")?.toInt()?:0)
            gameId = (intent.data?.getQueryParameter("match_id")?.toLong()?:0)
        }
        // Each ratio scales a header view's travel to the collapse distance. When the offset
        // reaches -tab_height, each view has moved by its own dimension.
        val topHeightScale = resources.getDimension(R.dimen.tab_height)
        iconTranslationXScale = (resources.getDimension(R.dimen.discover_width)) / topHeightScale
        scoreTranslationXScale = (resources.getDimension(R.dimen.sroll_content_min_padding)) / topHeightScale
        timeTranslationScale = (resources.getDimension(R.dimen.tab_height_margin_bottom)) / topHeightScale
        iconTranslationYScale = (resources.getDimension(R.dimen.icon_game_head_margin)) / topHeightScale
        backTranslationScale = (resources.getDimension(R.dimen.margin_left_middle)) / topHeightScale
        findViewCached<AppBarLayout>(R.id.appBar).addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            this.onAppBarOffsetChanged(
                topHeightScale,
                appBarLayout,
                verticalOffset
            )
        }
        findViewCached<ImageView>(R.id.ivBack).setOnClickListener(this::onBackClick)
        findViewCached<ImageView>(R.id.ivShare).setOnClickListener(this::onShareClick)
        findViewCached<ImageView>(R.id.ivShotScreen)?.setOnClickListener(this::onShotScreenClick)
        setupVideoBackground()


        // Both sports fetch with key "gameId" and type 0. The activity finishes on a request error
        // or when the response has no data, so bindBallInfo always gets a bean.
        if (gameType == 1) {
            LiveApi.instance.getFbGameData(
                getContext(), mapOf<String,Any>(Pair("gameId",gameId)),
                0,
                object : ResultCallback<FbInfoBeanResult>(FbInfoBeanResult::class.java) {
                    override fun showErrorToast(result: Int?, msg: String?) {
                        super.showErrorToast(result, msg)
                        this@CompetitionDetailsActivity.finish()

                    }
                    override fun handleData(result: FbInfoBeanResult) {
                        result.data?.let {
                            bindBallInfo(it)
                        } ?: run {
                            this@CompetitionDetailsActivity.finish()
                        }

                    }
                })
        } else {
            LiveApi.instance.getBkGameData(
                getContext(), mapOf<String,Any>(Pair("gameId",gameId)),
                0,
                object : ResultCallback<FbInfoBeanResult>(FbInfoBeanResult::class.java) {
                    override fun handleData(result: FbInfoBeanResult) {
                        result.data?.let {
                            bindBallInfo(it)
                        } ?: run {
                            this@CompetitionDetailsActivity.finish()
                        }
                    }
                    override fun showErrorToast(result: Int?, msg: String?) {
                        super.showErrorToast(result, msg)
                        this@CompetitionDetailsActivity.finish()
                    }
                })
        }

    }


    /**
     * Leaving the room with the same listener instance stops score updates from reaching this
     * destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()

        ChatImManager.quitRoom(scoreChangeListener)
    }


    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * Resumes the screenshot only for a login that this screen started with loginRequestCode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent?){
        if (event?.requestCode == loginRequestCode){
            requestScreenShot()
        }
    }

    /**
     * onStop stops playback, so the video is set up and started again before the activity comes
     * back.
     */
    override fun onRestart() {
        setupVideoBackground()
        super.onRestart()
    }

    override fun onStop() {
        findViewCached<MyVideoView>(R.id.videoBgView).stopPlayback()
        super.onStop()
    }

    private fun setupVideoBackground() {
        findViewCached<MyVideoView>(R.id.videoBgView).setVideoURI(Uri.parse("android.resource://" + packageName + ""))
        findViewCached<MyVideoView>(R.id.videoBgView).start()
        findViewCached<MyVideoView>(R.id.videoBgView).setOnCompletionListener (this::onVideoCompletion)
        findViewCached<MyVideoView>(R.id.videoBgView).setOnErrorListener (this::onVideoError)

    }

    /**
     * State 1 means the postponed capture may run now. After capturing, state 2 is posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: ScreenShootEvent?){
        if (event?.state == 1){
            captureScreenshot()
            EventBus.getDefault().post(ScreenShootEvent(2))
        }
    }

    override fun isStatusBarTransparent(): Boolean {
        return true
    }


    /**
     * Looks a view up once and then serves it from viewCache. A lookup that finds nothing is not
     * cached, so a later call searches again. The cast is unchecked, so asking for the wrong type
     * fails where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findViewCached(id: Int): T {
        val view = viewCache[id]
        return if (view == null) {
            val newView = findViewById<View>(id)
            newView?.let {
                viewCache[id] = newView
            }
            newView as T
        } else {
            view as T
        }
    }
}
