/*
 * Hosts the score tabs and pops up goal notices. Each QueryScoresSuccessEvent list is copied on a
 * background thread into matchScores, and a sequence number keeps only the newest list. Each
 * MatchChangedEvent bean of matchType 1 gets one of three notice views. updateNotice matches that
 * bean to a cached match, raises the cached score when a side's score rises, then refreshes the
 * view and plays the configured sound and vibration. Tabs are built from game types, selecting a
 * tab posts an event and logs a stat, and follow or logout events update the badge.
 */
package app.home.fragment

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils
import android.view.View
import app.live.util.MatchScoreManager
import app.live.util.SoundPlayer
import app.live.util.UserSession
import com.alibaba.fastjson.JSON
import com.baidu.mobstat.StatService
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.fragment.MatchLiveFragment
import com.evrobex.mitebex.model.LogoutEvent
import com.evrobex.mitebex.model.MatchChangedEvent
import com.evrobex.mitebex.model.MatchScoreBean
import com.evrobex.mitebex.model.MatchScoreTabChangedEvent
import com.evrobex.mitebex.model.QueryFollowsSuccessEvent
import com.evrobex.mitebex.model.QueryScoresSuccessEvent
import com.evrobex.mitebex.model.ScorePayloadBean
import com.evrobex.mitebex.widgets.ScoreNoticeView
import java.util.ArrayList
import kotlinx.android.synthetic.main.fragment_sco.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScoreFragment : MatchLiveFragment(R.layout.fragment_sco) {

    // 缓存比分列表
    @Volatile
    var matchScores: List<MatchScoreBean>? = null

    // 比分列表事件序号, 只保留最新一次的解析结果
    private var scoresSeq = 0
    /**
     * Sequence of the list now held in matchScores, read and written only under scoresLock.
     * Suppose threads for events 1 and 2 start and thread 2 finishes first: applied becomes 2, and
     * thread 1 then skips, so an older list never replaces a newer one.
     */
    private var appliedScoresSeq = 0
    private val scoresLock = Any()

    init {
        defaultTabIndex = 0
    }

    /**
     * Holds the three layout notice views, added on the first MatchChangedEvent; their index order
     * drives which slot is chosen there.
     */
    private val noticeViews = ArrayList<ScoreNoticeView>()
    // 解析比分数据
    private fun parseMatchScores(list: List<MatchScoreBean>) {
        // The JSON round trip makes new beans, so the score updates in updateNotice change this
        // cache and not the event's list.
        this.matchScores = JSON.parseArray(JSON.toJSONString(list), MatchScoreBean::class.java)
    }

    /**
     * 打开直播间
     */
    private fun openLiveDetail(item: MatchScoreBean, view: View) {
        try {
            LiveDetailActivity.start(context, item.liveInfo?.room_id, item.matchId, 1, item.gameState)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateNotice(view: ScoreNoticeView, bean: ScorePayloadBean) {
        // Notices are dropped until a score list has been parsed.
        if (matchScores.isNullOrEmpty()) {
            return
        }
        matchScores?.forEach {
            // Only the first cached match with this matchId is handled, because every path inside
            // returns.
            if (it.matchId == bean.matchId) {
                // 开启提示且已登录时, 只提示已关注的比赛
                val hasPrompt = MatchScoreManager.instance.loadSetting().prompt == 1
                if (hasPrompt) {
                    val hasLogin = UserSession.instance.hasUserInfo()
                    if (hasLogin) {
                        val isFollowed = MatchScoreManager.followedMatchIds?.any { id -> id.toLong() == it.matchId.toLong() } ?: false
                        if (!isFollowed) return
                    }
                }
                // 队伍比分变化标记
                var scoreChanged = false
                // 主队比分变化
                var homeScoreChanged = false
                // 客队比分变化
                var guestScoreChanged = false
                // A side counts as changed only when its score rises. Cached 1-0 with payload 1-0
                // gives no notice, 2-0 marks only home, and a lower score is ignored.
                if (bean.homeScore > it.homeScore) {
                    homeScoreChanged = true
                    scoreChanged = true
                    it.homeScore = bean.homeScore
                }
                if (bean.awayScore > it.awayScore) {
                    guestScoreChanged = true
                    scoreChanged = true
                    it.awayScore = bean.awayScore
                }

                if (!TextUtils.isEmpty(bean.matchStateStr)) {
                    // The state text is stored even when no score changed.
                    it.gameStateStr = bean.matchStateStr
                }
                if (!scoreChanged) return
                // Every notice view is reset, not just the one about to be updated.
                noticeViews.forEach {
                    it.resetTranslation()
                }

                view.updateScore(it, homeScoreChanged, guestScoreChanged)
                // 进球震动和声音提示
                // 检查声音配置
                if (MatchScoreManager.instance.loadSetting().sound) {
                    SoundPlayer.soundId?.let { soundId ->
                        try {
                            SoundPlayer.soundPool?.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // Null once the fragment is detached, and then the vibration step does nothing.
                val context = context
                // 检查震动配置
                if (MatchScoreManager.instance.loadSetting().shock) {
                    try {
                        val vr = context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
                        // Vibrates for 200 ms.
                        vr?.vibrate(200L)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                // The click listener is replaced on each update, so tapping opens the match last
                // shown in this view.
                view.setOnViewClickListener(object : ScoreNoticeView.OnViewClickListener {
                    override fun onViewClick(v: View) {
                        openLiveDetail(it, v)
                    }
                })
                return
            }
        }
    }

    override fun initView() {
        super.initView()
        // 隐藏赛事日历
        ivMatchCalendar?.visibility = View.GONE
        // 初始化声音池
        val context = context
        // The pool is kept in SoundPlayer, so it is built and loaded only while SoundPlayer holds
        // none and is reused by later instances of this fragment.
        if (null == SoundPlayer.soundPool) {
            val attr = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            SoundPlayer.soundPool = SoundPool.Builder().setMaxStreams(16).setAudioAttributes(attr).build()
            SoundPlayer.soundPool?.load(context, R.raw.goal_sound_1, 1)
            SoundPlayer.soundPool?.setOnLoadCompleteListener(SoundPlayer::onLoadComplete)
        }
    }

    override fun createFragment(item: MatchLiveFragment.TabItem): TabFragment {
        // Game types 0 to 4 match the tabs from createTabItems; any other type falls back to the
        // score list.
        val fragment = when(item.gameType) {
            0 -> {
                ScoreListFragment()
            }
            1 -> {
                LiveMatchFragment()
            }
            2 -> {
                MatchDateFragment()
            }
            3 -> {
                ScoreDateFragment()
            }
            4 -> {
                FollowedMatchFragment()
            }
            else -> {
                ScoreListFragment()
            }

        }
        // The whole TabItem goes to the child as a Serializable argument.
        fragment.arguments = Bundle().also {
            it.putSerializable("game_type_param", item)
        }
        return fragment
    }

    override fun createTabItems(): Array<TabItem> {
        return arrayOf(TabItem(0, getString(R.string.score_tab_immediate)),
                TabItem(1, getString(R.string.score_tab_going)),
                TabItem(2, getString(R.string.score_tab_schedule)),
                TabItem(3, getString(R.string.score_tab_racing_results)),
                TabItem(4, getString(R.string.live_detail_top_follow)))
    }

    override fun trackTabSelected(position: Int) {
        // The event is posted for every position, including ones beyond 4 that log no stat.
        EventBus.getDefault().post(MatchScoreTabChangedEvent(position))
        when (position) {
            0 -> {
                StatService.onEvent(attachedContext, "ScoreImmediate", "即时")
            }
            1 -> {
                StatService.onEvent(attachedContext, "ScoreGoing", "进行中")
            }
            2 -> {
                StatService.onEvent(attachedContext, "ScoreSchedule", "赛程")
            }
            3 -> {
                StatService.onEvent(attachedContext, "ScoreResult", "赛果")
            }
            4 -> {
                StatService.onEvent(attachedContext, "ScoreFollow", "关注")
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: QueryScoresSuccessEvent?) {
        // The sequence number is taken on the main thread before parsing moves to a new thread, so
        // the numbers follow event order even when threads finish out of order.
        event?.list?.let { list ->
            val seq = ++scoresSeq
            Thread {
                synchronized(scoresLock) {
                    if (seq > appliedScoresSeq) {
                        parseMatchScores(list)
                        appliedScoresSeq = seq
                    }
                }
            }.start()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: QueryFollowsSuccessEvent?) {
        event?.count?.let {
            // The badge updates only while the fragment is attached.
            if (isAdded) {
                updateBadge(it)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LogoutEvent?) {
        if (isAdded) {
            updateBadge(0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MatchChangedEvent?) {
        // Notices show only while the fragment is attached and visible; other events are dropped,
        // not queued.
        if (!isAdded || !isVisibleToUser) {
            return
        }
        event?.beans?.let { beans ->
            if (beans.isEmpty()) return
            if (noticeViews.isEmpty()) {
                noticeViews.add(snvNotice1)
                noticeViews.add(snvNotice2)
                noticeViews.add(snvNotice3)
            }
            beans.forEach {
                if (it.matchType == 1) {
                    var foundFreeSlot = false
                    // Free slots are searched from index 2 down to 0. For example, with view 2
                    // shown and view 1 gone, view 1 is used.
                    for (i in 2 downTo 0) {
                        if(noticeViews[i].visibility != View.GONE){
                            continue
                        }
                        foundFreeSlot = true
                        updateNotice(noticeViews[i] , it)
                        break
                    }
                    if(!foundFreeSlot){
                        // With all three views shown, the one with the smallest showTime is
                        // replaced, and ties keep the higher index. For example, showTimes 300,
                        // 100 and 200 for views 0, 1 and 2 pick view 1.
                        var oldestNotice = noticeViews[2]
                        for(i in 1 downTo 0){
                            if(oldestNotice.showTime > noticeViews[i].showTime){
                                oldestNotice = noticeViews[i]
                            }
                        }
                        updateNotice(oldestNotice, it)
                    }
                }
            }
        }
    }


}
