/*
 * Shows one video with its player, match or league header, related videos and a paged comment
 * section, and lets a logged-in user post and like comments. The video id comes from loadData2,
 * which calls loadVideoInfo; its result goes to bindVideoInfo, which starts the player once, fills
 * the header and lists, and then requests hot comments and the first comment page unless
 * KeyAccessChecker.canRequest is true. Pull-to-refresh repeats that chain, and load-more asks
 * loadComments for currentPage + 1. Lifecycle overrides save the play position on pause, resume or
 * restart playback, and keep the player's EventBus registration tied to onStart/onStop.
 */
package com.evrobex.mitebex.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.ShareDialogFragment
import com.evrobex.mitebex.model.AddCommentResult
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.CommentHotResult
import com.evrobex.mitebex.model.CommentItemBean
import com.evrobex.mitebex.model.CommentListResult
import com.evrobex.mitebex.model.LiveDetailRequestLoginEvent
import com.evrobex.mitebex.model.VideoInfoBean
import com.evrobex.mitebex.model.VideoInfoResult
import com.evrobex.mitebex.model.VideoItemBean
import com.evrobex.mitebex.utils.DomainManager
import com.evrobex.mitebex.widgets.LoadingHeader
import com.evrobex.mitebex.widgets.player.BasePlayer
import app.anchor.detail.BaseActivity
import app.anchor.detail.VideoCommentsCallback
import app.live.adapter.CommentAdapter
import app.live.adapter.VideoListAdapter
import app.live.util.ActivityJumpGuard
import app.live.util.LiveApi
import app.live.util.ItemSpacingDecoration
import app.live.util.KeyAccessChecker
import app.live.util.OnePassLoginHelper
import app.live.util.ResultCallback
import app.live.util.SpamGuard
import app.live.util.TextLinkUtils
import app.live.util.UserSession
import app.ui.DividerDecoration
import kotlinx.android.synthetic.main.activity_video_detail.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat

class VideoDetailActivity : BaseActivity() {

    companion object {
        /**
         * Opens a detail screen for videoId and passes mVideoPosition as the "video_position_key"
         * extra only when it is given; bindVideoInfo later reads that extra as a start position.
         * The click guard is keyed on the view id with a 1000 ms window, so a second tap on the
         * same view within a second opens nothing.
         */
        fun launch(clickView: View, videoId: Long, mVideoPosition: Long? = null) {
            // The guard runs before the Intent is built, so a rejected repeat tap has no side
            // effects.
            if (isRepeatClick(clickView.id, 1000L)) return
            val intent = Intent(clickView.context, VideoDetailActivity::class.java)
            intent.putExtra("video_id_key", videoId)
            mVideoPosition?.let {
                intent.putExtra("video_position_key", it)
            }
            clickView.context?.startActivity(intent)
        }

        // true when the same view was clicked again within the interval; otherwise records this click
        private fun isRepeatClick(viewId: Int, interval: Long): Boolean {
            // The state lives in the shared ActivityJumpGuard object, so every caller, including
            // other instances of this screen, shares one last-click record. A rejected click does
            // not update the time, so the window counts from the last accepted click: with view 5
            // accepted at t=0, a tap at t=600 is rejected and a tap at t=1200 is accepted. A click
            // on any other id overwrites the record, so the next tap on the first view passes at
            // once.
            val now = System.currentTimeMillis()
            if (ActivityJumpGuard.lastViewId == viewId && now - ActivityJumpGuard.lastClickTime < interval) {
                return true
            }
            ActivityJumpGuard.lastViewId = viewId
            ActivityJumpGuard.lastClickTime = now
            return false
        }
    }

    /**
     * Stays at 0 until loadData2 sets it from the intent; loadComments and the hot-comment request
     * in bindVideoInfo both skip their calls while it is not positive.
     */
    private var videoId = 0L
    /**
     * Set only by bindVideoInfo; shareVideo does nothing while it is null.
     */
    private var videoInfo: VideoItemBean? = null

    private var dependentAdapter: VideoListAdapter? = null
    var hotCommentAdapter: CommentAdapter? = null
    private var newestCommentAdapter: CommentAdapter? = null

    /**
     * Tracks the last comment page that loaded successfully; loadComments changes it only in its
     * success callback, so a failed load-more asks for the same page again next time.
     */
    override var currentPage: Int = 1
    private val firstPage = 1
    override val pageSize = 10

    /**
     * Starts from the server total on the first comment page and is then increased locally for
     * each posted comment, so the badge can change without a reload.
     */
    private var commentCount = 0

    /**
     * Set just before finish() when the user jumps to a related video; onDestroy reads it to skip
     * Jzvd.releaseAllVideos, which works on the player library's global state and would also stop
     * the player the new screen just started.
     */
    private var finishFromDependent = false // 解决dependent和jzvd.release冲突造成的问题

    /**
     * Play position saved in onPause; onResume uses it only when the library has no current player
     * to resume.
     */
    private var savedPosition: Long? = null

    override fun initView() {
        // Releases any player left over from an earlier screen before this screen builds its own
        // lists and player.
        BasePlayer.releasePlayer()

        rvDependentVideos?.layoutManager = LinearLayoutManager(this)
        rvDependentVideos?.addItemDecoration(
            ItemSpacingDecoration(this, topRes = 2131165347, leftRes = R.dimen.dp_24, rightRes = R.dimen.dp_24)
        )
        dependentAdapter = VideoListAdapter()
        rvDependentVideos?.adapter = dependentAdapter

        rvHotComments?.layoutManager = LinearLayoutManager(this)
        rvHotComments?.addItemDecoration(
            DividerDecoration(
                this,
                startInset = resources?.getDimension(R.dimen.dp_13),
                endInset = resources?.getDimension(R.dimen.dp_24),
                dividerHeight = 0f,
                dividerColor = R.color.line_color1
            )
        )
        hotCommentAdapter = CommentAdapter()
        rvHotComments?.adapter = hotCommentAdapter
        // Hot and newest lists share one child-click listener, so a like behaves the same in both.
        hotCommentAdapter!!.setOnItemChildClickListener(commentChildClickListener)

        rvNewestComments?.layoutManager = LinearLayoutManager(this)
        rvNewestComments?.addItemDecoration(
            DividerDecoration(
                this,
                startInset = resources?.getDimension(R.dimen.dp_13),
                endInset = resources?.getDimension(R.dimen.dp_24),
                dividerHeight = 0f,
                dividerColor = R.color.line_color1
            )
        )
        newestCommentAdapter = CommentAdapter()
        rvNewestComments?.adapter = newestCommentAdapter
        newestCommentAdapter!!.setOnItemChildClickListener(commentChildClickListener)

        // A refresh reloads the video info rather than only the comments; bindVideoInfo then
        // reloads the first comment page as well.
        refreshLayout?.setOnRefreshListener {
            onRefreshLoad()
        }

        refreshLayout?.setOnLoadMoreListener {
            onLoadMore()
        }

        // Auto load-more is turned off when canRequest is true, matching bindVideoInfo, which
        // hides the comment section in that case.
        refreshLayout?.setEnableAutoLoadMore(!KeyAccessChecker.canRequest)

        refreshLayout?.setRefreshHeader(LoadingHeader(this@VideoDetailActivity))
        // Gives the screen's starting focus to a placeholder view so the comment input does not
        // receive focus on entry, which would fire the login check in onCommentFocusChange.
        vHoldFocus?.isFocusable = true
        vHoldFocus?.isFocusableInTouchMode = true
        vHoldFocus?.requestFocus()
        acetInput?.setOnFocusChangeListener { view, hasFocus ->
            onCommentFocusChange(view, hasFocus)
        }
        acetInput?.setOnEditorActionListener { ctvComment, actionId, _ ->
            onCommentEditorAction(ctvComment, actionId)
        }
        ivVideoComment?.setOnClickListener {
            onCommentIconClick(it)
        }
        ivShareVideo?.setOnClickListener {
            onShareClick(it)
        }
    }

    private fun onRefreshLoad() {
        loadVideoInfo()
    }

    private fun onLoadMore() {
        // Asks for the page after the last successful one; loadComments moves currentPage forward
        // only when that request succeeds.
        loadComments(currentPage + 1)
    }

    private fun onShareClick(view: View) {
        shareVideo()
    }

    private fun onCommentIconClick(view: View) {
        // Posted so the scroll target is measured after the current layout pass.
        nsdContentContainer?.post {
            scrollToComments()
        }
    }

    /**
     * Lets only logged-in users keep focus in the comment box. For a guest, focus goes back to the
     * placeholder view so the keyboard is not used, and one-pass login starts, throttled to one
     * attempt per 2000 ms for the input's view id.
     */
    private fun onCommentFocusChange(
        view: View,
        hasFocus: Boolean
    ) {
        if (hasFocus) {
            if (!UserSession.instance.hasUserInfo()) {
                vHoldFocus?.requestFocus()
                if (!isRepeatClick(view.id, 2000L)) {
                    OnePassLoginHelper().startOnePass(this, false)
                }
            }
        }
    }

    /**
     * Scrolls to the hot comments when that block is visible, otherwise to the newest comments.
     * The block's y is its offset inside its parent, and that value is passed straight to
     * smoothScrollTo with a 250 ms duration.
     */
    private fun scrollToComments() {
        val commentView = if (clHotCommentVideos?.visibility == View.VISIBLE) {
            clHotCommentVideos
        } else {
            clNewestCommentVideos
        }
        commentView?.apply {
            val distance = y
            nsdContentContainer?.apply {
                smoothScrollTo(0, distance.toInt(), 250)
            }
        }
    }

    private val commentChildClickListener =
        OnItemChildClickListener { adapter, view, position ->
            onCommentLikeClick(adapter, view, position)
        }

    /**
     * Handles only the like button (R.id.ib_zan) and updates the UI before the server replies. A
     * comment with zanNum 4 shows 5 at once and returns to 4 with isZan 0 if the request fails. An
     * already-liked comment returns early, so a second tap never removes the like. Guests are sent
     * to one-pass login instead, throttled to 2000 ms per view id. Any exception, such as a wrong
     * item type or a null id, is caught and printed.
     */
    @Suppress("UNCHECKED_CAST")
    private fun onCommentLikeClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        try {
            if (view.id == R.id.ib_zan) {
                if (UserSession.instance.hasUserInfo()) {
                    val dataInfo = adapter.data[position] as CommentItemBean
                    if (dataInfo.isZan == 1) return // 首先判断是否已点赞
                    // The old count is kept so the failure callback can restore the exact value
                    // shown before the tap.
                    val oldCollection = dataInfo.zanNum
                    dataInfo.isZan = 1
                    dataInfo.zanNum = 1 + oldCollection
                    adapter.notifyItemChanged(position)
                    LiveApi.instance.postRequest(
                        this,
                        "api/v1.4/video/addCommentZan",
                        linkedMapOf<String, Any>(
                            "commentId" to dataInfo.id!!.toLong(),
                        ),
                        callback = object : ResultCallback<BaseResult>(BaseResult::class.java) {
                            // Nothing is done on success because the list already shows the new
                            // state.
                            override fun handleData(data: BaseResult) {
                            }

                            override fun showErrorToast(responseCode: Int?, errorMsg: String?) {
                                super.showErrorToast(responseCode, errorMsg)
                                // position is the one captured at tap time; the rollback edits the
                                // same bean object and refreshes that row.
                                dataInfo.isZan = 0
                                dataInfo.zanNum = oldCollection
                                adapter.notifyItemChanged(position)
                            }
                        },
                        domain = LiveApi.ApiDomain.SCORE
                    )
                } else {
                    if (!isRepeatClick(view.id, 2000L)) {
                        OnePassLoginHelper().startOnePass(this, false)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Acts only on the keyboard's send action and always returns true, so the event is treated as
     * handled even when nothing is sent. Input that is blank after trimming is ignored. Otherwise
     * the keyboard is hidden, and a guest triggers a LiveDetailRequestLoginEvent on the EventBus.
     * A logged-in user's text must pass SpamGuard.canSend and a 1000 ms guard on the input's view
     * id before it is posted.
     */
    private fun onCommentEditorAction(ctvComment: TextView?, actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            val input = ctvComment?.text.toString().trim()
            if (!TextUtils.isEmpty(input)) {
                if (ctvComment != null) {
                    try {
                        val imm = ctvComment.context
                            ?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                        imm?.hideSoftInputFromWindow(ctvComment.windowToken, 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                try {
                    UserSession.instance.getUserInfo()?.let { userInfo ->
                        if (SpamGuard.canSend(input)) {
                            if (!isRepeatClick(ctvComment!!.id, 1000L)) {
                                val videoId = videoId
                                LiveApi.instance.postRequest(
                                    this,
                                    "api/v1.4/video/addComment",
                                    linkedMapOf<String, Any>("videoId" to videoId, "content" to input),
                                    callback = object :
                                        ResultCallback<AddCommentResult>(AddCommentResult::class.java) {
                                        // On success the comment is built locally from the
                                        // session's user info instead of reloading the list.
                                        // createdAt is the current time in seconds, and only the
                                        // id comes from the server reply. It is placed at position
                                        // 0 of the newest list, and the badge moves up by one, for
                                        // example from 12 to 13.
                                        override fun handleData(data: AddCommentResult) {
                                            ctvComment?.text = ""
                                            CommentItemBean().apply {
                                                uid = userInfo.uid
                                                content = input
                                                nickName = userInfo.nickname
                                                avatar = userInfo.user_img
                                                createdAt =
                                                    (System.currentTimeMillis() / 1000).toString()
                                                level = userInfo.level!!.toInt()
                                                id = data.data.id
                                            }.run {
                                                newestCommentAdapter?.addData(0, this)
                                                commentCount += 1
                                                tvCommentItemBadge.text =
                                                    (commentCount).toString()
                                                // Makes sure the newest block is visible even if the
                                                // video had no comments before, which also hides the
                                                // "no comments" text.
                                                updateNewestVisibility(View.VISIBLE)
                                                tvCommentItemBadge?.visibility = View.VISIBLE
                                                // Posted so the newly shown block has its position
                                                // measured before the scroll.
                                                nsdContentContainer?.post {
                                                    clNewestCommentVideos?.y?.let { distance ->
                                                        nsdContentContainer?.smoothScrollTo(
                                                            0,
                                                            distance.toInt(),
                                                            250
                                                        )
                                                    }
                                                }
                                            }
                                        }
                                    },
                                    domain = LiveApi.ApiDomain.SCORE
                                )
                            }
                        }
                    } ?: run {
                        EventBus.getDefault().post(LiveDetailRequestLoginEvent())
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return true
    }

    /**
     * Binds one info response to the screen and can run again on every refresh. The player is set
     * up only while it has no data source, so a refresh neither restarts nor seeks the video. The
     * click count upload and the task completion call run on every bind that has a player view.
     * Which header row is shown depends on whether game_info is present. The comment section is
     * loaded or hidden according to KeyAccessChecker.canRequest.
     */
    private fun bindVideoInfo(data: VideoInfoBean) {
        data.video_info?.let { videoInfo ->
            this@VideoDetailActivity.videoInfo = videoInfo
            if (vpVideoPlayer != null) {
                if (vpVideoPlayer.jzDataSource == null) {
                    vpVideoPlayer.setUp(
                        TextLinkUtils.decryptLiveUrl(videoInfo.link_url)
                    )
                    Glide.with(this)
                        .load(videoInfo.suitableImage)
                        .placeholder(2131624173)
                        .into(vpVideoPlayer.posterImageView)
                    vpVideoPlayer
                        .also {
                            try {
                                // A start position from the launching screen is applied only when
                                // it is above 3000; smaller values, and the default 0, start from
                                // the beginning. Both seekToInAdvance and pendingSeekPosition are
                                // set before startVideo.
                                val videoPosition = intent.getLongExtra("video_position_key", 0)
                                if (videoPosition > 3000) {
                                    it.seekToInAdvance = videoPosition
                                    it.pendingSeekPosition = videoPosition
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        .startVideo()
                }

                LiveApi.instance.uploadClickNum(this, videoInfo.id!!.toLong())
                LiveApi.instance.completeTask(this, 1009L, videoInfo.id.toString())
                try {
                    // Builds text such as "<click_num><play_times string>" and adds a yyyy-MM-dd
                    // date only when gtime is positive. gtime is multiplied by 1000, so it is
                    // treated as seconds and formatted as milliseconds.
                    val sb =
                        StringBuilder(videoInfo.click_num.toString() + getString(R.string.play_times))
                    if (videoInfo.gtime != null) {
                        if (videoInfo.gtime.toLong() > 0) {
                            sb.append(
                                SimpleDateFormat("yyyy-MM-dd").format(
                                    (videoInfo.gtime.toLong() * 1000)
                                )
                            )
                        }
                    }
                    tvTimes?.text = sb
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // With game_info present the team row is shown; without it the league row is shown, and
        // the title is set only in that league branch.
        data.game_info?.let { gameInfo ->
            rlTeamInfo?.visibility = View.VISIBLE
            rlLeagueInfo?.visibility = View.GONE
        } ?: run {
            rlTeamInfo?.visibility = View.GONE
            rlLeagueInfo?.visibility = View.VISIBLE
            sdvLeagueLogo?.apply {
                val leagueLogo = data.video_info?.league_logo
                // w and h are fixed at 96, so the plain-URI branch runs only when the logo is
                // null. A logo "L" becomes "L?imageMogr2/thumbnail/96x96".
                val w = 96
                val h = 96
                if (leagueLogo != null && w > 0 && h > 0) {
                    this.setImageURI("$leagueLogo?imageMogr2/thumbnail/${w}x$h")
                } else {
                    this.setImageURI(leagueLogo)
                }
            }
            tvVideoTitle?.text = data.video_info?.title
        }

        val info = data.video_info
        // The match-data link appears only when both game_id and game_type are present, the same
        // check openVideoData makes again.
        if (info?.game_id != null && info.game_type != null) {
            tvViewData?.visibility = View.VISIBLE
            tvViewData?.setOnClickListener {
                openVideoData(this, info, it)
            }
        } else {
            tvViewData?.visibility = View.GONE
        }

        data.game_info?.let { info ->
            tvHomeName?.text = info.homeChs
            tvAwayName?.text = info.awayChs
            sdvHomeLogo?.setImageURI(info.homeLogo)
            sdvAwayLogo?.setImageURI(info.awayLogo)
            ctvHomeScore?.text = info.homeScore?.toString()
            ctvAwayScore?.text = info.awayScore?.toString()
        }
        data.related_video?.let { videoList ->
            if (videoList.isNotEmpty()) {
                clDependentVideos?.visibility = View.VISIBLE
                dependentAdapter?.setNewData(videoList)
                // The listener is set again on each bind; each call replaces the previous one.
                dependentAdapter?.setOnItemClickListener { adapter, view, position ->
                    onDependentVideoClick(this, adapter, view, position)
                }
            } else {
                clDependentVideos?.visibility = View.GONE
            }
        } ?: run {
            clDependentVideos?.visibility = View.GONE
        }

        // When canRequest is true, the comment blocks, the "no comments" text and the input bar
        // are all hidden and load-more is disabled. tvNoRecommend is hidden after the two update
        // calls because those calls show it once both blocks are gone.
        if (KeyAccessChecker.canRequest) {
            updateRecommendVisibility(View.GONE)
            updateNewestVisibility(View.GONE)
            tvNoRecommend?.visibility = View.GONE
            rlInputDialog?.visibility = View.GONE
            refreshLayout?.setEnableLoadMore(false)
        } else {
            if (videoId > 0) {
                // The hot-comment reply is handled by VideoCommentsCallback, which is given this
                // activity.
                LiveApi.instance.postRequest(
                    this,
                    "api/v1.4/video/hotComment",
                    linkedMapOf<String, Any>("videoId" to videoId),
                    callback = VideoCommentsCallback(this, CommentHotResult::class.java),
                    domain = LiveApi.ApiDomain.SCORE
                )
            }
            // The first comment page is requested even when the hot-comment call is skipped;
            // loadComments checks videoId itself.
            loadComments(firstPage)
        }
    }

    private fun finishFromDependentAction() {
        finishFromDependent = true
        finish()
    }

    /**
     * Related videos with link_type 2 open their link_url through an ACTION_VIEW intent. All
     * others open a new detail screen and finish this one 1000 ms later, marking it so onDestroy
     * leaves the new player running. The guard uses view.id + 1 so this check does not record the
     * same id that launch checks right after; with view.id, launch would see a repeat and open
     * nothing.
     */
    @Suppress("UNCHECKED_CAST")
    private fun onDependentVideoClick(
        activity: VideoDetailActivity,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        try {
            if (isRepeatClick(view.id + 1, 1000L)) {
                return
            }
            val dataInfo = adapter.data[position] as VideoItemBean
            if (dataInfo.link_type != null && dataInfo.link_type == 2) {
                if (!TextUtils.isEmpty(dataInfo.link_url)) {
                    try {
                        dataInfo.link_url?.let { url ->
                            val uri = Uri.parse(url)
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            activity.startActivity(intent)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Only the video id is passed, so the new screen starts from the beginning.
                launch(clickView = view, videoId = dataInfo.id!!.toLong())
                rvDependentVideos?.postDelayed({
                    finishFromDependentAction()
                }, 1000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openVideoData(
        activity: VideoDetailActivity,
        dataInfo: VideoItemBean,
        view: View,
    ) {
        // Both values must be non-null; they are passed as the COMMON_GAME_ID and COMMON_GAME_TYPE
        // extras.
        if (dataInfo.game_type != null && dataInfo.game_id != null) {
            activity.startActivity<CompetitionDetailsActivity>("COMMON_GAME_ID" to dataInfo.game_id, "COMMON_GAME_TYPE" to dataInfo.game_type)
        }
    }

    /**
     * Fetches the video info through LiveApi.requestCached and passes it to bindVideoInfo. On
     * success the refresh indicator is closed here only when canRequest is true, because otherwise
     * the first-page comment load started by bindVideoInfo closes it. On error it is closed as
     * failed.
     */
    fun loadVideoInfo() {
        val videoId = videoId
        LiveApi.instance.requestCached(
            this,
            "api/v1.5/video/info",
            linkedMapOf<String, Any>("videoId" to videoId),
            null,
            object : ResultCallback<VideoInfoResult>(
                VideoInfoResult::class.java
            ) {
                override fun handleData(data: VideoInfoResult) {
                    data.data?.let { infoBean ->
                        bindVideoInfo(infoBean)
                    }
                    if (KeyAccessChecker.canRequest) {
                        refreshLayout?.finishRefresh(true)
                    }
                }

                override fun showErrorToast(responseCode: Int?, errorMsg: String?) {
                    super.showErrorToast(responseCode, errorMsg)
                    refreshLayout?.finishRefresh(false)
                }
            },
            LiveApi.ApiDomain.SCORE
        )
    }

    /**
     * Loads one page of newest comments, pageSize (10) at a time, and does nothing for a
     * non-positive videoId. Page 1 replaces the list, sets the badge and commentCount from the
     * server total, and closes the refresh indicator. Later pages append and close the load-more
     * indicator.
     */
    fun loadComments(page: Int) {
        val videoId = videoId
        if (videoId <= 0) return
        val limit = pageSize
        LiveApi.instance.postRequest(
            this,
            "api/v1.4/video/getComment",
            linkedMapOf<String, Any>("videoId" to videoId, "page" to page, "limit" to limit),
            callback = object : ResultCallback<CommentListResult>(CommentListResult::class.java) {
                override fun handleData(data: CommentListResult) {
                    currentPage = page
                    // An empty or missing first page hides the newest block and the badge rather
                    // than leaving older entries on screen.
                    if (page == firstPage) {
                        data.data?.data?.let { comments ->
                            if (comments.isNotEmpty()) {
                                newestCommentAdapter?.setNewData(data.data?.data)
                                tvCommentItemBadge.text = data.data?.total?.toString()
                                updateNewestVisibility(View.VISIBLE)
                                tvCommentItemBadge?.visibility =
                                    View.VISIBLE
                                commentCount = data.data?.total ?: 0
                            } else {
                                updateNewestVisibility(View.GONE)
                                tvCommentItemBadge?.visibility =
                                    View.GONE
                            }
                        } ?: run {
                            updateNewestVisibility(View.GONE)
                            tvCommentItemBadge?.visibility = View.GONE
                        }
                        refreshLayout?.finishRefresh(true)
                    } else {
                        data.data?.data?.let { comments ->
                            newestCommentAdapter?.addData(comments)
                        }
                        refreshLayout?.finishLoadMore(true)
                    }
                    // Load-more stays enabled while the server's current_page is below last_page.
                    // current_page 3 with last_page 3 disables it and shows the "no more" text;
                    // current_page 2 with last_page 3 keeps it enabled and hides the text with
                    // INVISIBLE, which still reserves its space.
                    val noMore =
                        data.data.current_page >= data.data.last_page
                    refreshLayout?.setEnableLoadMore(!noMore)
                    if (noMore) {
                        tvNoData?.visibility = View.VISIBLE
                    } else {
                        tvNoData?.visibility = View.INVISIBLE
                    }
                }

                override fun showErrorToast(responseCode: Int?, errorMsg: String?) {
                    super.showErrorToast(responseCode, errorMsg)
                    // A failed first page disables load-more and hides the newest block. A failed
                    // later page keeps load-more enabled so the same page can be retried.
                    if (page == firstPage) {
                        refreshLayout?.setEnableLoadMore(false)
                        tvNoData?.visibility = View.VISIBLE
                        refreshLayout?.finishRefresh(false)
                        updateNewestVisibility(View.GONE)
                    } else {
                        refreshLayout?.setEnableLoadMore(true)
                        tvNoData?.visibility = View.INVISIBLE
                        refreshLayout?.finishLoadMore(false)
                    }
                }
            },
            domain = LiveApi.ApiDomain.SCORE
        )
    }

    /**
     * Sets the hot-comment block's visibility, then shows tvNoRecommend only if both comment
     * blocks are GONE. INVISIBLE counts as shown for this check.
     */
    fun updateRecommendVisibility(visibility: Int) {
        clHotCommentVideos?.visibility = visibility
        if (clHotCommentVideos?.visibility == View.GONE && clNewestCommentVideos?.visibility == View.GONE) {
            tvNoRecommend?.visibility = View.VISIBLE
        } else {
            tvNoRecommend?.visibility = View.GONE
        }
    }

    /**
     * Same rule as updateRecommendVisibility, applied after changing the newest-comment block.
     */
    fun updateNewestVisibility(visibility: Int) {
        clNewestCommentVideos?.visibility = visibility
        if (clHotCommentVideos?.visibility == View.GONE && clNewestCommentVideos?.visibility == View.GONE) {
            tvNoRecommend?.visibility = View.VISIBLE
        } else {
            tvNoRecommend?.visibility = View.GONE
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Forwards the result to the player's permission helper when there is one, after the base
        // class has handled it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        vpVideoPlayer?.let { player ->
            player.permissionHelper?.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any view is touched, because all view access goes through
        // the synthetic view properties.
        setContentView(R.layout.activity_video_detail)
        val isLand =
            resources?.configuration?.orientation == ORIENTATION_LANDSCAPE
        // When the screen opens in landscape, the player is asked to return to normal screen once
        // the view has been laid out.
        if (isLand) {
            vpVideoPlayer?.post {
                restoreNormalScreen()
            }
        }
    }

    private fun restoreNormalScreen() {
        vpVideoPlayer?.gotoNormalScreen()
    }

    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    /**
     * The player is registered only while the screen is started; onStop unregisters the same
     * instance, so the two calls stay balanced.
     */
    override fun onStart() {
        super.onStart()
        vpVideoPlayer?.let {
            EventBus.getDefault().register(it)
        }
    }

    override fun onStop() {
        super.onStop()
        vpVideoPlayer?.let {
            EventBus.getDefault().unregister(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Players are released only when the screen ends normally, not when it finishes because a
        // related video was opened.
        if (!finishFromDependent) {
            Jzvd.releaseAllVideos()
        }
    }

    override fun onBackPressed() {
        // The player library gets the back press first; the activity finishes only when the
        // library returns false.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    /**
     * Reads the id from the "video_id_key" extra, defaulting to -1, and falls back to the
     * "collection_id" query parameter of the intent's data URI when the extra is not positive.
     * With neither, the id stays -1 and the screen finishes. An id of 0 is not finished here;
     * loadVideoInfo still runs, while loadComments skips its request.
     */
    override fun loadData2() {
        videoId = intent.getLongExtra("video_id_key", -1)
        if (videoId <= 0) {
            var id = -1L
            intent.data?.getQueryParameter("collection_id")?.let {
                id = it.toLong()
            }
            videoId = id
        }

        if (videoId < 0) {
            finish()
        } else {
            loadVideoInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // With no current library player, playback restarts from the position saved in
            // onPause. Otherwise the library resumes its own player, and JZUtils.SYSTEM_UI is
            // restored afterwards, so any change the resume call makes to it is undone.
            if (Jzvd.CURRENT_JZVD == null) {
                savedPosition?.let {
                    vpVideoPlayer.seekToInAdvance = it
                    vpVideoPlayer.pendingSeekPosition = it
                }
                vpVideoPlayer?.startVideo()
            } else {
                val tmp = JZUtils.SYSTEM_UI
                Jzvd.goOnPlayOnResume()
                JZUtils.SYSTEM_UI = tmp
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        // The position is saved before the library pauses, so onResume can seek back to it if the
        // player is gone by then.
        savedPosition = vpVideoPlayer?.currentPositionWhenPlaying
        Jzvd.goOnPlayOnPause()
    }

    /**
     * Shares only after video info is bound. The share target is the app's download URL from
     * DomainManager, with the video title as title and summary and its suitable image as the
     * picture.
     */
    private fun shareVideo() {
        try {
            videoInfo?.let {
                ShareDialogFragment.newInstance(
                    bean = ShareDialogFragment.ShareBean.create(
                        title = it.title,
                        targetUrl = DomainManager.instance.downloadUrl,
                        summary = it.title,
                        imageUrl = it.suitableImage
                    )
                ).show(supportFragmentManager, "share_fragment")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
