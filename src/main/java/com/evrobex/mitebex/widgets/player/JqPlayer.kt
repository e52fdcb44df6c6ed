package com.evrobex.mitebex.widgets.player

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anchor.detail.BaseActivity
import app.live.adapter.DanmakuCacheStufferProxy
import app.live.adapter.EmojiAdapter
import app.live.adapter.GiftAdapter
import app.live.common.adapter.PlayerAdapter
import app.live.util.BitmapDataSubscriber
import app.live.util.CenteredImageSpan
import app.live.util.ChatImManager
import app.live.util.EmojiCache
import app.live.util.GiftCache
import app.live.util.GiftListCallback
import app.live.util.ItemSpacingDecoration
import app.live.util.KeyAccessChecker
import app.live.util.LiveApi
import app.live.util.NumericTimeCallback
import app.live.util.ResultCallback
import app.live.util.SpamGuard
import app.live.util.TextLinkUtils
import app.live.util.ToastUtils
import app.live.util.UserSession
import app.live.util.XP2PManager
import app.ui.RealtimeDataHideListener
import app.ui.dialog.CastScreenDialog
import app.ui.dialog.RoomSourcePopup
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.baidu.mobstat.StatService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.animation.BaseAnimation
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.activity.chat.ChatReportActivity
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.activity.competitiondetails.bean.FbEventBean
import com.evrobex.mitebex.activity.competitiondetails.bean.FbEventResultBean
import com.evrobex.mitebex.activity.competitiondetails.bean.PlayerMsg
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.dialog.LoadingDialog
import com.evrobex.mitebex.dialog.ShareDialogFragment
import com.evrobex.mitebex.dialog.ShareMatchDialogFragment
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.BkLineupResult
import com.evrobex.mitebex.model.ChatUserInfo
import com.evrobex.mitebex.model.CloseChatPanel
import com.evrobex.mitebex.model.EmojiBean
import com.evrobex.mitebex.model.ExGiftBean
import com.evrobex.mitebex.model.FbInfoBeanResult
import com.evrobex.mitebex.model.GiftBean
import com.evrobex.mitebex.model.GiftListResult
import com.evrobex.mitebex.model.LineupResultBean
import com.evrobex.mitebex.model.LiveDetailRequestLoginEvent
import com.evrobex.mitebex.model.PlayUrlResult
import com.evrobex.mitebex.model.RoomDetailBean
import com.evrobex.mitebex.model.SendMyChatMesEvent
import com.evrobex.mitebex.model.SendMyGiftMesEvent
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.UserForbiddenViewBean
import com.evrobex.mitebex.model.UserInfoBean
import com.evrobex.mitebex.utils.DomainManager
import com.evrobex.mitebex.utils.GiveRedEnvelopesOnRoomNotify
import com.evrobex.mitebex.view.MarqueeTextView
import com.evrobex.mitebex.widgets.ExtentRecyclerView
import com.evrobex.mitebex.widgets.FullGiftCellView
import com.evrobex.mitebex.widgets.GiftListView
import com.evrobex.mitebex.widgets.LiveEventBar
import com.evrobex.mitebex.widgets.RealtimeDataView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.luck.picture.lib.tools.ScreenUtils
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.anim.DefaultAnimator
import com.lzf.easyfloat.core.FloatingWindowManager
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.permission.PermissionUtils
import com.lzy.okgo.cache.CacheMode
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.qcloud.qvb.XNet
import com.tencent.mmkv.MMKV
import java.util.Timer
import java.util.concurrent.Executors
import java.util.regex.Pattern
import master.flame.danmaku.controller.DrawHandler
import master.flame.danmaku.controller.IDanmakuView
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDanmakus
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.ui.widget.DanmakuView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 直播播放器
 */
class JqPlayer : BasePlayer {

    /**
     * The static handlers receive the player as an argument so that listeners set up in init and
     * createEmojiAdapter can reach its private members, such as dismissKeyboard, callReport and
     * callShare.
     */
    companion object {
        // 0不动 1在界面 2被推出
        private val FRIEND_NOTICE_BTN_STATE_SHOW = 1
        /**
         * FRIEND_NOTICE_BTN_STATE_PUSH (2) is used for both currentFriendBtnState and
         * currentDataBtnState. pullDataBtn compares against the literal 1, which has the same
         * value as FRIEND_NOTICE_BTN_STATE_SHOW.
         */
        private val FRIEND_NOTICE_BTN_STATE_PUSH = 2
        /**
         * The barrage button reads this key through KeyAccessChecker.getBoolean with a default of
         * true, but only when KeyAccessChecker.isPlayPortraitButton is set.
         */
        private const val MMKV_KEY_PLAY_PORTRAIT_BUTTON = "play_portrait_button_key"
        /**
         * The executor lives in the companion, so every JqPlayer instance shares this single
         * thread, and emoji image decode callbacks run one at a time. The callback itself posts
         * the danmaku work back to the view.
         */
        private val EMOJI_DECODE_EXECUTOR = Executors.newSingleThreadExecutor()

        @JvmStatic
        fun onEmojiItemClick(
            player: JqPlayer,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // Any exception, such as a bad position or an adapter item that is not an EmojiBean,
            // is printed and the click is dropped. The keyboard has already been dismissed by
            // then.
            try {
                player.dismissKeyboard()
                val emojiBean = adapter.data.get(position) as EmojiBean
                val userInfo = UserSession.instance.getUserInfo()
                if (userInfo != null) {
                    //添加弹幕
                    val message = emojiBean.code
                    // When SpamGuard rejects the emoji code, nothing is shown and nothing is sent,
                    // with no feedback to the user.
                    if (!SpamGuard.canSend(message)) return
                    // The true flag marks the danmaku as the user's own, which gives it priority 1
                    // and a white border once the image has loaded.
                    player.addDanmaku(emojiBean, true)
                    // If roomId is null, the event carries a null room string. The emoji's code,
                    // not its image, is what gets sent to the chat.
                    EventBus.getDefault().post(SendMyChatMesEvent(player.roomId?.toString(), message))
                } else {
                    //跳转登录页面
                    if (player.context is Activity) {
                        // A login request is posted only when the view's context is an Activity.
                        // Jzvd.backPress runs either way, which leaves full screen so the login
                        // page is not covered.
                        EventBus.getDefault().post(
                            LiveDetailRequestLoginEvent(
                                needDelay = false
                            )
                        )
                    }
                    Jzvd.backPress()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * The onReportClick, onShareClick, onOpenTvClick and onDefinitionClick handlers forward to
         * the player and ignore the clicked view.
         */
        @JvmStatic
        fun onReportClick(player: JqPlayer, v: View) {
            player.callReport()
        }

        @JvmStatic
        fun onShareClick(player: JqPlayer, v: View) {
            player.callShare()
        }

        @JvmStatic
        fun onTinyWindowClick(context: Context?, player: JqPlayer, v: View) {
            // The context must be non-null here, because the !! throws otherwise. PermissionUtils
            // comes from EasyFloat and checks whether the floating window can be shown.
            val hasPermission = PermissionUtils.checkPermission(context!!)
            // With permission, the float opens at once. Without it, a confirm dialog explains why,
            // and only the confirm button calls showAppFloat. Cancelling just closes the dialog.
            if (hasPermission) {
                player.showAppFloat()
            } else {
                val confirmDialog = ConfirmDialog(context)
                val title = player.resources.getString(R.string.request_permission)
                confirmDialog.setTitle(title)
                val content = player.resources.getString(R.string.tiny_window_note)
                confirmDialog.setContent(content)
                val cancel = context.resources.getString(R.string.pop_pick_cancel)
                confirmDialog.setCancelText(cancel)
                val ok = context.resources.getString(R.string.setting_pwd_confirm)
                confirmDialog.setOkText(ok)
                // Only onConfirm is overridden, so cancelling falls back to whatever default
                // ConfirmDialog.ConfirmListener provides.
                confirmDialog.setListener(object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        player.showAppFloat()
                    }
                })
                confirmDialog.show()
            }
        }

        @JvmStatic
        fun onOpenTvClick(player: JqPlayer, v: View) {
            player.callOpenTv()
        }

        @JvmStatic
        fun onDefinitionClick(player: JqPlayer, v: View) {
            player.callDefinitionSelection()
        }

        /**
         * Opens a private chat with the room's anchor. Nothing happens while roomDetailBean is
         * still null.
         */
        @JvmStatic
        fun onChatClick(player: JqPlayer, context: Context?, view: View) {
            player.roomDetailBean?.let {
                val anchorInfo = it.anchor
                val tvTopFollowAnchor: TextView? = player.findViewById(R.id.tvTopFollowAnchor)
                // The follow state comes from the full-screen follow label, which
                // initTopAndBottomBarIfNeeded copies from the hosting activity. Before the
                // full-screen bar has been inflated, the label does not exist and isFollowing is
                // false.
                val isFollowing = tvTopFollowAnchor?.isSelected == true
                val chatUserInfo = ChatUserInfo(
                    anchorInfo?.uid,
                    anchorInfo.room_id,
                    anchorInfo?.nickname,
                    anchorInfo?.user_img,
                    it.tagCategory,
                    isFollowing
                )
                ChatImManager.startChat(context!!, chatUserInfo)
            }
        }

    }

    private val TAG = "JqPlayer"

    /**
     * roomId keys the chat group, play URL requests, gift purchases, reports, casting and the live
     * detail page. Branches wrapped in roomId?.let are skipped while it is null.
     */
    var roomId: Long? = null

    /**
     * Setting the bean refreshes the header labels for both the half-screen and full-screen
     * layouts. Full-screen labels that have not been inflated yet are null and are skipped here.
     * initTopAndBottomBarIfNeeded fills them when the stub inflates.
     */
    var roomDetailBean: RoomDetailBean? = null
        set(roomDetailBean) {
            field = roomDetailBean
            findViewById<TextView>(R.id.tvUserName)?.text = roomDetailBean?.anchor?.nickname
            // Heat is shown as a plain number below 10000 and in units of 10000 above that. For
            // example, -5 gives "0", 9999 gives "9999", and 12345 gives 12345 / 10000 = 1.2345,
            // formatted as "1.2万". A null heat also shows "0".
            val hot = roomDetailBean?.heat?.let {
                if (it < 0L) {
                    "0"
                }
                else if (it < 10000L) {
                    "$it"
                }
                else {
                    // String.format uses the default locale, so the decimal separator follows the
                    // device settings.
                    String.format("%.1f万", it / 10000f)
                }
            } ?: "0"
            findViewById<TextView>(R.id.tvHotNum)?.text = hot
            findViewById<TextView>(R.id.tvUserNameFull)?.text = roomDetailBean?.anchor?.nickname
            findViewById<TextView>(R.id.tvHotNumFull)?.text = hot
            findViewById<TextView>(R.id.tvTitleFull)?.text = roomDetailBean?.title

            // A null source list gives false here, just like an empty one. The label shows the
            // first source's name, not the selected one, until changeDefinition succeeds and
            // rewrites it.
            val isOpenDefinition = roomDetailBean?.source_type?.isEmpty() == false
            if (isOpenDefinition) {
                findViewById<TextView>(R.id.tvOpenDefinition)?.text = roomDetailBean!!.source_type!![0].name
                findViewById<TextView>(R.id.tvOpenDefinition)?.visibility = VISIBLE
            }
            else {
                findViewById<TextView>(R.id.tvOpenDefinition)?.visibility = GONE
            }
            // The full-screen definition label copies the half-screen label's text and visibility.
            // It falls back to GONE when the half-screen label is missing.
            findViewById<TextView>(R.id.tvOpenDefinitionFull)?.text =
                findViewById<TextView>(R.id.tvOpenDefinition)?.text
            findViewById<TextView>(R.id.tvOpenDefinitionFull)?.visibility =
                findViewById<TextView>(R.id.tvOpenDefinition)?.visibility ?: GONE
        }

    /**
     * inputDialogY and inputDialogBottom are captured on the first global layout pass after the
     * full-screen bottom bar is inflated. Later passes use them to move the bar above the keyboard
     * and panels.
     */
    var inputDialogY: Float? = null
    var inputDialogBottom: Int? = null
    /**
     * This is toggled only by the global layout listener, using a height threshold, so it tracks
     * what the layout shows rather than calls to the input method manager.
     */
    var isKeyboardOpened = false
    /**
     * The listener is kept in a field so that release() can remove the same instance from the
     * bottom bar's view tree observer.
     */
    var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    //提示不在直播的图层是否显示
    var noLiveisVisibility = false
        /**
         * The setter is private: only showNotLive sets this and only hideNotLive clears it. While
         * it is true, retryToPlay, clickPoster and onStart's refresh do nothing, and clickBack
         * returns to normal screen.
         */
        private set

    //是否禁言相关的
    private var userForbiddenViewBean: UserForbiddenViewBean? = null

    // 是否在显示实时数据的界面
    private var isShowingRealTimeDataView = false

    //实时数据按钮的状态
    private var currentDataBtnState = 0

    //关注通知按钮的状态
    private var currentFriendBtnState = 0

    /**
     * retryCounter is raised by retryToPlay and reset to 0 in onStatePlaying. At 2 or more,
     * retries switch source. At 3, the next failure shows the not-live layer.
     */
    var retryCounter = 0//尝试播放码流的次数
    /**
     * This holds the play URL before any XP2P proxy rewrite. showTvDialog prefers it so that
     * casting devices get the direct stream.
     */
    var originalPlayUrl: String? = null
    /**
     * Set from outside. callShare and showEventBar read team names and logos from it, and both
     * tolerate it being null.
     */
    var ballInfoBean: BallInfoBean? = null
    /**
     * Created once, in initTopAndBottomBarIfNeeded. Both addDanmaku overloads return early while
     * this or mParser is null, so no danmaku appears before the first switch to full screen.
     */
    var danmakuContext: DanmakuContext? = null
    private var mParser: BaseDanmakuParser? = null
    /**
     * Created from the first gift list result. Later results replace its list instead of creating
     * a new adapter.
     */
    private var giftItemAdapter: GiftAdapter? = null
    private val fullCellHolder = arrayListOf<FullGiftCellView>()
    /**
     * Kept so that the popup can be dismissed on screen changes, and so that opening a new one
     * closes the old one first.
     */
    var definitionSelectionPopWindow: RoomSourcePopup? = null
    /**
     * Created lazily by showLoading. disMissLoading checks isInitialized so that it can be called
     * before any loading dialog exists.
     */
    lateinit var loadingDialog: LoadingDialog

    /**
     * The same listener object is passed to ChatImManager.enterGroup and quitGroup in onStart,
     * onStop, setScreenFullscreen and setScreenNormal.
     */
    private val msgListener = object : RoomMessageListener {
        override fun onSendMsg(arrivalBean: GroupArrivalBean?) {

        }

        // Any non-null room broadcast closes the real-time data panel if it is open.
        override fun onEnterRoom(realTimeRecvBroadcastBean: RealTimeRecvBroadcastBean?) {
            realTimeRecvBroadcastBean?.let { hideRealTimeDataViewIfNeeded() }
        }
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Builds a right-to-left scrolling text danmaku. It returns null when the danmaku view,
     * context or parser is not ready, or when the factory yields nothing. sendRedPacketMessage
     * uses the returned item to attach a tag.
     */
    private fun addDanmaku(text: CharSequence?, self: Boolean): BaseDanmaku? {
        if (danmakuContext == null || findViewById<View>(R.id.dvDanmakuView) as DanmakuView? == null || mParser == null) {
            return null
        }
        val danmaku = danmakuContext!!.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
            ?: return null
        danmaku.text = text
        danmaku.padding = 5
        danmaku.priority = if (self) 1.toByte() else 0.toByte()
        danmaku.isLive = false
        // The danmaku is timed 1200 ms after the danmaku view's current time, so it enters
        // slightly ahead of the view's clock instead of at its exact current position.
        danmaku.setTime((findViewById<View>(R.id.dvDanmakuView) as DanmakuView?)!!.currentTime + 1200)
        val displayer = mParser?.displayer
        // The parser's displayer density is preferred, and the display metrics density is the
        // fallback.
        val density = if (displayer != null) {
            displayer.density
        } else {
            context.resources.displayMetrics.density
        }
        // The size is scaled by density minus 0.6. For example, density 3.0 gives 25 × 2.4 = 60,
        // and density 2.0 gives 25 × 1.4 = 35.
        danmaku.textSize = 25 * (density - 0.6f)
        danmaku.textColor = Color.WHITE
        danmaku.textShadowColor = Color.WHITE
        // The user's own messages get a white border and a black shadow. Others keep a white
        // shadow and no border.
        if (self) {
            danmaku.borderColor = Color.WHITE
            danmaku.textShadowColor = Color.BLACK
        }
        (findViewById<View>(R.id.dvDanmakuView) as DanmakuView?)?.addDanmaku(danmaku)
        return danmaku
    }

    /**
     * Opens the stream-source popup. First it normalizes the isSelected flags so that exactly one
     * source is selected: the first true is kept, every later one is cleared, and null becomes
     * false. If none is true, the first becomes selected. For example, [null, true, true] becomes
     * [false, true, false], and [false, false] becomes [true, false].
     */
    private fun callDefinitionSelection() {
        roomDetailBean?.let { bean ->
            val sourceTypeList = bean.source_type
            sourceTypeList?.let {
                if (it.isNotEmpty()) {
                    var hasSelected = false
                    it.forEach { type ->
                        if (!hasSelected) {
                            val hasSelected2=type.isSelected
                            if (hasSelected2 == null) {
                                type.isSelected = false
                            } else {
                                hasSelected = hasSelected2
                            }
                        } else {
                            type.isSelected = false
                        }
                    }
                    if (!hasSelected) {
                        // set first one to true
                        it[0].isSelected = true
                    }
                }
                // The control bars are hidden before the popup opens, and the popup is shown only
                // when roomId is known.
                dissmissControlView() // hide it
                roomId?.let {
                    definitionSelectionPopWindow?.dismiss()
                    // The popup gets the player's current height and the shared source list, so it
                    // reads the flags normalized above. Its callback passes the picked position to
                    // changeDefinition and records a statistics event.
                    definitionSelectionPopWindow = RoomSourcePopup(context,
                        it,
                        height,
                        sourceTypeList
                    ) { position -> // callback when user select one
                        changeDefinition(position)
                        StatService.onEvent(context, "VideoSource", "视频源")
                    }
                    // The popup is anchored to the top-end corner of this player with no offset.
                    definitionSelectionPopWindow!!.showAtLocation(
                        this@JqPlayer,
                        Gravity.TOP or Gravity.END,
                        0,
                        0
                    )
                }
            }
        }
    }

    /**
     * Logged-in users open the report screen with the room id in the ANCHOR_ROOM_ID extra.
     * Everyone else triggers a login request with default arguments.
     */
    private fun callReport() {
        val userSession = UserSession.instance
        if (userSession.hasUserInfo()) {
            val intent = Intent(context, ChatReportActivity::class.java)
            intent.putExtra("ANCHOR_ROOM_ID", roomId)
            context.startActivity(intent)
        } else {
            EventBus.getDefault().post(LiveDetailRequestLoginEvent())
        }
    }

    /**
     * Sharing needs room details and a BaseActivity context. The prt and ex flags are loaded from
     * MMKV only while still null in KeyAccessChecker.
     */
    private fun callShare() {
        val roomDetailInfo = roomDetailBean
        if (roomDetailInfo != null && context is BaseActivity) {
            // Share flags are read once from the encrypted store and cached afterwards
            if (KeyAccessChecker.prtKeyFlag == null) {
                KeyAccessChecker.prtKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "MMKV_CRYPT_KEY")
                    .decodeBool("is_prt_key", false)
            }
            val isJustCoverShare = KeyAccessChecker.prtKeyFlag!!
            // exKeyFlag is loaded only when prtKeyFlag is false, because prt = true already forces
            // the plain link share.
            if (!isJustCoverShare && KeyAccessChecker.exKeyFlag == null) {
                KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "MMKV_CRYPT_KEY")
                    .decodeBool("is_ex_key", false)
            }
            // Which dialog opens depends on the flags: prt = false and ex = false opens the match
            // share dialog, and any other combination opens the link share dialog.
            if (!isJustCoverShare && !KeyAccessChecker.exKeyFlag!!) {
                // In full screen, the player returns to normal screen before the match share
                // dialog fragment is shown.
                if (screen == 1) {
                    gotoNormalScreen()
                }
                val anchorUser = roomDetailInfo.anchor
                // Team and league names take the first element of each name list. Fields left null
                // when ballInfoBean is absent are passed through as null.
                val shareMatchBean = ShareMatchDialogFragment.ShareMatchBean(
                    anchorUser?.user_img,
                    anchorUser?.nickname,
                    ballInfoBean?.league_logo,
                    ballInfoBean?.union_name?.get(0),
                    ballInfoBean?.gtime,
                    ballInfoBean?.home_team_logo,
                    ballInfoBean?.home_team_name?.get(0),
                    ballInfoBean?.away_team_logo,
                    ballInfoBean?.away_team_name?.get(0)
                )
                val dialogFragment =
                    ShareMatchDialogFragment()
                val bundle = Bundle()
                bundle.putSerializable("share_param", shareMatchBean)
                dialogFragment.arguments = bundle
                dialogFragment.show(
                    (jzvdContext as BaseActivity).supportFragmentManager,
                    "share_fragment"
                )
            } else {
                // The link share points to the web domain plus "/live/" plus the room id, with the
                // anchor's avatar as the image when an anchor exists.
                val shareBean = ShareDialogFragment.ShareBean()
                shareBean.targetUrl =
                    DomainManager.instance.h5WebUrl + "/live/" + roomDetailInfo.room_id
                shareBean.title = roomDetailInfo.title
                val anchor: RoomDetailBean.Anchor? = roomDetailInfo.anchor
                // Without an anchor, the summary falls back to the room title. Otherwise it
                // repeats the anchor's nickname and appends the app name.
                shareBean.summary = if(anchor==null){
                    roomDetailInfo.title
                }else{"${anchor.nickname}直播间_${anchor.nickname}直播解说_${context?.getString(R.string.app_name)}"}
                shareBean.imageUrl = if(anchor!=null) anchor.user_img else null
                val shareDialog =
                    ShareDialogFragment.Companion.newInstance(
                        shareBean
                    )
                shareDialog.show(
                    (jzvdContext as BaseActivity).supportFragmentManager,
                    "share_fragment"
                )
            }
            // The share event is logged for both share paths, but only when room details exist and
            // the context is a BaseActivity.
            StatService.onEvent(context, "LiveShare", "播放分享")
        }
    }

    /**
     * Requests a fresh play URL, optionally for a chosen source, and restarts playback at the
     * current position. A null position, or a missing or empty source list, sends no
     * streamSharpness, so the server picks the stream.
     */
    private fun changeDefinition(position: Int?) {
        Log.i(TAG, "changeDefinition position=$position")
        var code: String? = null
        val sourceType: List<RoomDetailBean.SourceType>? = roomDetailBean?.source_type
        if (position != null && sourceType != null && sourceType.isNotEmpty()) {
            // The position wraps around the list size. For example, position 5 with 3 sources
            // selects index 2.
            val type = sourceType[position % sourceType.size]
            code = type.code
            Log.i(TAG, "changeDefinition code=$code name=${type.name}")
        }
        roomId?.let { roomId ->
            val apiRequester = LiveApi.instance
            val callback = object : ResultCallback<PlayUrlResult>(
                PlayUrlResult::class.java
            ) {
                // On failure, after the default error toast, the current data source is replayed
                // from the current position, so playback keeps trying the old URL.
                override fun showErrorToast(code: Int?, msg: String?) {
                    Log.i(TAG, "getPlayUrl onError")
                    super.showErrorToast(code, msg)
                    changeUrl(jzDataSource, currentPositionWhenPlaying)
                }

                override fun handleData(retData: PlayUrlResult) {
                    Log.i(TAG, "getPlayUrl onSuccess")
                    // The URL is linkified and stored unproxied in originalPlayUrl. Unless the
                    // response marks it as an external link, it is then rewritten through the XP2P
                    // proxy.
                    var url = TextLinkUtils.linkify(retData.data?.url)
                    originalPlayUrl = url
                    if(retData.data?.externalLinks != true) {
                        url = XP2PManager.instance.toProxyUrl(url)
                    }
                    // A non-empty URL replaces every entry in the data source's URL map with a
                    // single default entry at index 0. An empty URL leaves the old map in place,
                    // and changeUrl then replays the old address.
                    if (!TextUtils.isEmpty(url)) {
                        jzDataSource?.urlsMap?.clear()
                        jzDataSource?.urlsMap?.put(JZDataSource.URL_KEY_DEFAULT, url)
                        jzDataSource?.currentUrlIndex = 0
                    }

                    changeUrl(jzDataSource, currentPositionWhenPlaying)

                    // The selection flags and both definition labels are updated only after a
                    // successful response, so a failed switch leaves the previous source marked.
                    if (sourceType != null && position != null) {
                        sourceType.forEach { type ->
                            type.isSelected = false
                        }
                        sourceType[position].isSelected = true
                        val name = sourceType[position].name
                        findViewById<TextView?>(R.id.tvOpenDefinition)?.text = name
                        findViewById<TextView?>(R.id.tvOpenDefinitionFull)?.text = name
                    }
                }
            }
            // Parameters are inserted in order: room id, optional sharpness, protocol "flv". The
            // API's common parameters are then added.
            val params = LinkedHashMap<String, Any>()
            params["roomId"] = roomId
            if (code != null) {
                params["streamSharpness"] = code
            }
            params["protocolType"] = "flv"
            apiRequester.addCommonParams(params)
            // CacheMode.NO_CACHE makes every call go to the network, so an expired URL is never
            // served from cache.
            apiRequester.requestCached(context, "live-api/v1.5.9/room/getPlayUrl", params, CacheMode.NO_CACHE, callback)
        }
    }

    /**
     * Closes the emoji grid only if it is visible, so repeated calls neither log nor change
     * anything.
     */
    private fun closeEmojiPanel() {
        if (findViewById<View>(R.id.rvEmojiLayout) as RecyclerView? != null && (findViewById<View>(R.id.rvEmojiLayout) as RecyclerView?)!!.visibility == VISIBLE) {
            Log.i(TAG, "closeEmojiPanel")
            (findViewById<View>(R.id.rvEmojiLayout) as RecyclerView?)?.visibility = GONE
        }
    }

    private fun closeGiftPanel() {
        (findViewById<View>(R.id.llFullGiftContainer) as LinearLayout?)?.visibility = GONE
    }

    /**
     * Undoes openInputNumPanel: the quantity input is hidden, the normal bottom bar content
     * returns, and the bar's full-screen background is restored.
     */
    private fun closeInputNumPanel() {
        if (findViewById<View>(R.id.llInputNumContainer) as LinearLayout? != null && (findViewById<View>(R.id.llInputNumContainer) as LinearLayout?)!!.visibility == VISIBLE) {
            Log.i(TAG, "closeInputNumPanel")
            (findViewById<View>(R.id.llInputNumContainer) as LinearLayout?)?.visibility = GONE
            (findViewById<View>(R.id.clFullScreenBottomBarContent) as ConstraintLayout?)?.visibility = VISIBLE
            (findViewById<View>(R.id.layout_bottom) as LinearLayout?)
                ?.setBackgroundResource(R.drawable.jiaqiu_full_screen_bottom_bar_bg)
        }
    }

    /**
     * Builds the emoji grid adapter. Its click handler routes to the companion's onEmojiItemClick,
     * which sends the emoji as chat.
     */
    private fun createEmojiAdapter(): EmojiAdapter {
        val emojiSize = context.resources.getDimension(R.dimen.dp24)
        val emojiTextSize = context.resources.getDimension(R.dimen.dp16)
        val dp15 = context.resources.getDimension(R.dimen.dp15)
        // Column count fitted to the view width, kept between 4 and 8
        val columnCount: Int =
            ((this.width - 2 * emojiSize) / (emojiTextSize + dp15)).toInt().run {
                // The column count is the view width, less two emoji widths, divided by one text
                // width plus a 15dp gap, then clamped to 4–8. At density 3, a 1920px width gives
                // (1920 − 144) / 93 ≈ 19, which is clamped to 8. A width of 0 before layout gives
                // a negative count, which becomes 4.
                if (this < 4) 4 else if (this > 8) 8 else this
            }
        val emojiAdapter = EmojiAdapter(-1)
        val emojis = EmojiCache.getAllEmoji()
        emojiAdapter.setList(emojis)
        // 设置GridLayoutManager
        (findViewById<View>(R.id.rvEmojiLayout) as RecyclerView?)?.layoutManager =
            GridLayoutManager(context, columnCount)
        // 设置自定义间距装饰器，传递空隙尺寸
        (findViewById<View>(R.id.rvEmojiLayout) as RecyclerView?)?.addItemDecoration(
            ItemSpacingDecoration(
                context,
                R.dimen.dp15,
                R.dimen.dp10,
                R.dimen.dp15
            )
        )
        // The adapter and its spacing decoration are created only once, because openEmojiPanel
        // builds them only while the RecyclerView has no adapter.
        emojiAdapter.setOnItemClickListener { adapter, view, position ->
            onEmojiItemClick(this, adapter, view, position)
        }
        return emojiAdapter
    }

    /**
     * Turns a drawable into inline danmaku text: a six-character word whose full range is drawn as
     * the image, with a background colour span behind it.
     */
    private fun createSpannable(drawable: Drawable): SpannableStringBuilder {
        // The placeholder text is covered by the image
        val builder = SpannableStringBuilder("bitmap")
        // Indices 0 to 6 cover the whole "bitmap" word, so no placeholder letters are drawn next
        // to the image.
        builder.setSpan(ImageSpan(drawable), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(
            BackgroundColorSpan(Color.parseColor("#8A2233B1")),
            0,
            builder.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return builder
    }

    /**
     * Returns the index of the first source whose isSelected is true, or null when there is none
     * or the list is null. For example, [false, true, true] gives 1.
     */
    private fun getSelectedDefinitionIndex(): Int? {
        var index: Int? = null

        roomDetailBean?.source_type?.let {
            for (i in it.indices) {
                if (it[i].isSelected == true) {
                    index = i
                    break
                }
            }
        }
        return index
    }

    /**
     * Detaches the player from its container for the floating window. It returns early while state
     * is 0, 7 or 8.
     */
    fun gotoTinyScreen() {
        Log.i(TAG, "startWindowTiny  [" + this.hashCode() + "] ")
        if (state == 0 || state == 8 || state == 7) {
            return
        }
        // The parent must be a ViewGroup, because the cast is not checked.
        val vg = parent as ViewGroup;
        jzvdContext = vg.context
        blockLayoutParams = layoutParams
        // The old layout params, child index, width and height are saved in the block fields.
        // clickBack compares blockIndex and blockLayoutParams against the container list to decide
        // between finishing the activity and calling backPress.
        blockIndex = vg.indexOfChild(this)
        blockWidth = width
        blockHeight = height
        vg.removeView(this)
        // The former parent is handed to cloneAJzvd after this view has been removed, and then the
        // tiny screen mode is set.
        cloneAJzvd(vg)
        setScreenTiny()
    }

    /**
     * The danmaku view is hidden only after it has been prepared. The gift list and the
     * full-screen gift container are hidden either way.
     */
    private fun hideBarrage() {
        findViewById<DanmakuView>(R.id.dvDanmakuView)?.let {
            if (it.isPrepared) {
                it.hide()
            }
        }
        findViewById<GiftListView>(R.id.glvVerGiftListView)?.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlFullGiftContainer)?.visibility = View.GONE
    }

    /**
     * Hides the keyboard, then closes the emoji panel, the gift panel and the chat panel through
     * CloseChatPanel. Exceptions from the input method service are only printed.
     */
    private fun dismissKeyboard() {
        try {
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(windowToken,0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // In full screen, if the chat input still has focus, focus moves to vHoldFocus. The input
        // then loses focus, so onControlViewDismissed no longer keeps the controls open for it.
        // The dismiss timer is restarted as well.
        if (screen == 1) {
            val acetInputFull = findViewById<AppCompatEditText>(R.id.acetInputFull)
            acetInputFull?.let {
                if (it.hasFocus()){
                    startDismissControlViewTimer()
                    findViewById<View>(R.id.vHoldFocus)?.isFocusable = true
                    findViewById<View>(R.id.vHoldFocus)?.isFocusableInTouchMode = true
                    findViewById<View>(R.id.vHoldFocus)?.requestFocus()
                }
            }
        }
        closeEmojiPanel()
        closeGiftPanel()
        EventBus.getDefault().post(CloseChatPanel())
    }

    /**
     * Runs after each dismiss request. In full screen, it keeps the control bars on screen while
     * the chat input has focus or the emoji, gift or quantity panel is visible, by returning
     * before super.dissmissControlView. Otherwise it hides the keyboard and panels first.
     */
    private fun onControlViewDismissed() {
     if (screen == 1) {
            val acetInputFull = findViewById<AppCompatEditText>(R.id.acetInputFull)
            acetInputFull?.let {
                if (it.hasFocus()){
                    return
                }
            }
         val rvEmojiLayout: RecyclerView? = findViewById(R.id.rvEmojiLayout)
         if (rvEmojiLayout != null && rvEmojiLayout.visibility == View.VISIBLE) {
             return
         }
            val llFullGiftContainer = findViewById<LinearLayout>(R.id.llFullGiftContainer)
            llFullGiftContainer?.let {
                if (it.visibility == View.VISIBLE){
                    return
                }
            }
         val llInputNumContainer = findViewById<LinearLayout>(R.id.llInputNumContainer)
         llInputNumContainer?.let {
             if (it.visibility == View.VISIBLE) {
                 return
             }
         }
            try {
                (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                    ?.hideSoftInputFromWindow(windowToken,0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        closeEmojiPanel()
        closeGiftPanel()
        EventBus.getDefault().post(CloseChatPanel())
        }
        // setAllControlsVisiblity dims the danmaku to 0.5 while the top bar shows, so full opacity
        // is restored here as the controls go away.
        findViewById<DanmakuView>(R.id.dvDanmakuView)?.alpha = 1.0f
        // Outside states 0, 7 and 8, the side buttons are updated after the current frame. In full
        // screen they slide out; the data button stays put while the real-time panel is open. In
        // other screens both are hidden.
        if (state != 0 && state != 8 && state != 7) {
            post {
                if (screen == 1) {
                    if (!isShowingRealTimeDataView) {
                        pushDataBtn()
                    }
                    pushFriendBtn()
                } else {
                    val rlFullDataBtn: RelativeLayout? = findViewById(R.id.rlFullDataBtn)
                    rlFullDataBtn?.visibility = View.GONE

                    val llFriendNotice: LinearLayout? = findViewById(R.id.llFriendNotice)
                    llFriendNotice?.visibility = View.GONE
                    }
            }
        }
        // The base class method is called directly, because this class's own dissmissControlView
        // only posts a call back into this method.
        super.dissmissControlView()
    }

    /**
     * 初始化顶部和底部控制栏
     */
    private fun initTopAndBottomBarIfNeeded() {
        // 使用 ViewStub 按需加载全屏控制栏
        val vsTop = findViewById<ViewStub>(R.id.viewStubFullScreenTop)
        // inflate() replaces the ViewStub, so findViewById returns null on later calls. The block
        // that inflates and wires the full-screen top bar therefore runs once per player.
        if (vsTop != null) {
            vsTop.inflate()

            roomDetailBean?.let { roomDetailBean ->

                findViewById<TextView>(R.id.tvUserNameFull)?.let {
                    it.text = roomDetailBean.anchor?.nickname
                }
                findViewById<TextView>(R.id.tvHotNumFull)?.let {
                    // This formats heat the same way as the roomDetailBean setter: null or
                    // negative gives "0", 8500 stays "8500", and 25000 becomes 2.5 followed by the
                    // 万 suffix.
                    it.text = roomDetailBean.heat.let { t ->
                        if (t != null && t >= 0) {
                            if (t < 10000) {
                                return@let t.toString()
                            } else {
                                //格式化热度，万为单位
                                return@let String.format("%.1f万", t / 10000f)
                            }
                        } else {
                            return@let "0"
                        }
                    }
                }
                findViewById<TextView>(R.id.tvTitleFull)?.text = roomDetailBean.title

            }
            // The follow button is wired only when the host is LiveDetailActivity, which receives
            // its clicks. Its selected state and text are copied from the activity's own follow
            // label.
            val liveDetailActivity = jzvdContext as? LiveDetailActivity
            liveDetailActivity?.let {
                findViewById<TextView>(R.id.tvTopFollowAnchor)?.setOnClickListener(liveDetailActivity)

                val tvWindowFollowAnchor =
                    liveDetailActivity.findViewById<TextView>(R.id.tvFollowAnchor)
                findViewById<TextView>(R.id.tvTopFollowAnchor)?.isSelected = tvWindowFollowAnchor?.isSelected ?: false
                if (tvWindowFollowAnchor?.isSelected == true) {
                    findViewById<TextView>(R.id.tvTopFollowAnchor)?.text =
                        resources.getString(R.string.txt_followed)
                } else {
                    findViewById<TextView>(R.id.tvTopFollowAnchor)?.text =
                        resources.getString(R.string.txt_no_follow)
                }
            }
            // The full-screen back, report, share and cast buttons reuse the same handlers as the
            // half-screen controls.
            findViewById<View>(R.id.back_full)?.setOnClickListener {
                clickBack()
            }
            findViewById<View>(R.id.ivPlayerReportFull)?.setOnClickListener {
                callReport()
            }
            findViewById<View>(R.id.ivPlayerShareFull)?.setOnClickListener {
                callShare()
            }
            findViewById<View>(R.id.tvOpenTvFull)?.setOnClickListener {
                callOpenTv()
            }
        }

        val vsBottom = findViewById<ViewStub>(R.id.viewStubFullScreenBottom)
        // As with the top bar, the bottom stub is gone after its first inflate, so the listeners
        // below are attached once.
        if (vsBottom != null) {
            vsBottom.inflate()

            findViewById<TextView>(R.id.tvOpenDefinitionFull)?.let {
                it.text = findViewById<TextView>(R.id.tvOpenDefinition)?.text
                it.visibility =
                    findViewById<TextView>(R.id.tvOpenDefinition)?.visibility ?: View.GONE
            }

            // Focusing the chat input while logged out posts a login request and leaves full
            // screen through backPress. Either way, the emoji and gift panels close so that only
            // the keyboard remains.
            findViewById<AppCompatEditText>(R.id.acetInputFull)?.onFocusChangeListener =
                View.OnFocusChangeListener { view: View?, hasFocus: Boolean ->
                    if (hasFocus) {
                        if (!UserSession.instance.hasUserInfo()) {
                            if (context != null && context is Activity) {
                                //用户未登录，请求登录
                                EventBus.getDefault().post(
                                    LiveDetailRequestLoginEvent(
                                        false,
                                        false
                                    )
                                )
                            }
                            Jzvd.backPress()
                        }
                        closeEmojiPanel()
                        closeGiftPanel()
                        StatService.onEvent(context, "ChatBox", "点全屏聊天框")
                    }

                }

            // Only IME_ACTION_SEND is handled. The listener returns true for every action id, so
            // the editor's default action handling does not run.
            findViewById<AppCompatEditText>(R.id.acetInputFull)?.setOnEditorActionListener { view, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val msg = view?.text.toString()
                    // Blank text is ignored. Otherwise the input is cleared and the keyboard
                    // closed before the login and spam checks, so a rejected message is lost from
                    // the input.
                    if (!TextUtils.isEmpty(msg)) {
                        view?.text = ""
                        dismissKeyboard()
                        try {
                            if (UserSession.instance.getUserInfo() != null) {
                                // A message that passes SpamGuard is shown at once as the user's
                                // own danmaku, and then handed to the chat sender through
                                // SendMyChatMesEvent.
                                if (SpamGuard.canSend(msg)) {

                                    // 立即在弹幕区域显示自己的消息
                                    addDanmaku(msg, true)

                                    EventBus.getDefault()
                                        .post(SendMyChatMesEvent(roomId?.toString(), msg))
                                }
                            } else {
                                if (context != null && context is Activity) {
                                    //用户未登录，请求登录
                                    EventBus.getDefault().post(
                                        LiveDetailRequestLoginEvent(
                                            false,
                                            false
                                        )
                                    )
                                }
                                Jzvd.backPress()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                true
            }

            // The emoji button toggles the grid: when the grid is visible, dismissKeyboard closes
            // it along with the other panels. Otherwise the grid opens and the gift panel closes.
            findViewById<ImageView>(R.id.ivOpenEmoji)?.setOnClickListener {
                val emojiLayout = findViewById<RecyclerView>(R.id.rvEmojiLayout)
                if (emojiLayout != null && emojiLayout.visibility == VISIBLE)
                    dismissKeyboard()
                else {
                    openEmojiPanel()
                    closeGiftPanel()
                }
            }

            // On each layout pass, the height hidden by the keyboard is the root height minus the
            // visible frame height. Above the screen_height_dp_200 dimension the keyboard counts
            // as open, below it as closed. For example, a root of 1080 with a visible frame of 380
            // hides 700, which counts as open if the threshold is smaller.
            onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                val rect = Rect()
                //android.graphics.Rect 矩形
                //计算底层布局的高度
                val rll = findViewById<LinearLayout>(R.id.layout_bottom)
                rll?.getWindowVisibleDisplayFrame(rect)
                // rect is filled from the bottom bar's window, so an absent bar leaves rect at
                // zero and the visible height at 0.
                val rootInvisibleHeight = rootView.height - (rect.bottom - rect.top)
                //dp转为px
                val softInputHeight = context.resources.getDimension(R.dimen.screen_height_dp_200)

                //获取软键盘高度
                if (!isKeyboardOpened && rootInvisibleHeight > softInputHeight) {
                    //键盘打开
                    isKeyboardOpened = true
                } else if (isKeyboardOpened && rootInvisibleHeight < softInputHeight) {
                    //键盘关闭
                    isKeyboardOpened = false
                    closeInputNumPanel()
                }
                // The first pass records the bar's reference position. If the visible bottom is
                // already in the upper half of the screen, the bar's own bottom is used instead of
                // the frame's bottom.
                if (null == inputDialogBottom) {
                    inputDialogBottom =
                        if (rect.bottom < ScreenUtils.getScreenHeight(context) / 2) {
                            rll?.bottom ?: rect.bottom
                        } else {
                            rect.bottom
                        }
                    inputDialogY = rll?.y
                } else if (screen == SCREEN_FULLSCREEN) {
                    // In full screen, the bar is placed at bottomY = inputDialogY −
                    // inputDialogBottom + rect.bottom − panel height, where the panel height is
                    // screen_height_dp_260 for emoji, screen_height_dp_150 for gifts, or 0. For
                    // example, Y = 1000, bottom = 1080 and a keyboard edge at 600 with no panel
                    // give 520. With no keyboard, rect.bottom = 1080 gives 1000 back.
                    var rvHeihgt = 0
                    val emojiLayout = findViewById<RecyclerView>(R.id.rvEmojiLayout)
                    if (emojiLayout != null && emojiLayout.visibility == VISIBLE) {
                        rvHeihgt =
                            context.resources.getDimension(R.dimen.screen_height_dp_260).toInt()
                    } else {
                        val giftLayout = findViewById<LinearLayout>(R.id.llFullGiftContainer)
                        if (giftLayout != null && giftLayout.visibility == VISIBLE) {
                            rvHeihgt =
                                context.resources.getDimension(R.dimen.screen_height_dp_150).toInt()
                        }
                    }
                    //输入框移动到软件盘的上方
                    val bottomY = inputDialogY!! - inputDialogBottom!! + rect.bottom - rvHeihgt
                    Log.i(
                        TAG,
                        "inputDialogY:$inputDialogY inputDialogBottom:$inputDialogBottom r.bottom" +
                                "${rect.bottom} rvHeihgt:$rvHeihgt bottomY=$bottomY"
                    )
                    //全屏高度 => 视窗布局底部y
                    rll?.y = bottomY

                }
            }
            //注册视图树观察对象
            val rootMain = findViewById<LinearLayout>(R.id.layout_bottom)
            // The listener is registered on layout_bottom's tree observer, and release() removes
            // it from the same view.
            rootMain?.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)

            //刷新按钮点击事件
            val ivRefreshBtn = findViewById<ImageView>(R.id.ivRefreshBtn)
            // The refresh button restarts playback after 500 ms and shows the loading image right
            // away.
            ivRefreshBtn?.setOnClickListener {

                startPlayerDelay(500)
                showLoadingView(View.VISIBLE)

            }
            // The switch event is posted only when show is true. show is always true when
            // isPlayPortraitButton is false. Otherwise it is the inverse of the stored preference:
            // a stored true, or a missing value, makes the click do nothing.
            findViewById<ImageView>(R.id.ivBarrageState)?.setOnClickListener {
                //判断是否开启弹幕
                val show = if (!KeyAccessChecker.isPlayPortraitButton) true else !KeyAccessChecker.getBoolean(
                    MMKV_KEY_PLAY_PORTRAIT_BUTTON,
                    true
                )
                // The event asks for the opposite of the button's selected state. The button's own
                // state is not changed here.
                if (show) {
                    val barrageSwitchEvent =
                        BarrageSwitchEvent(!it.isSelected, true)
                    EventBus.getDefault().post(barrageSwitchEvent)
                }
            }

            // The empty listener makes the bottom bar clickable, so taps on it are consumed by the
            // bar instead of reaching the player beneath.
            findViewById<ConstraintLayout>(R.id.clFullScreenBottomBar)?.setOnClickListener {

            }
            //选择清晰度
            findViewById<TextView>(R.id.tvOpenDefinitionFull)?.setOnClickListener {
                callDefinitionSelection()
            }

            findViewById<ImageView>(R.id.ivPushGiftFull)?.setOnClickListener {
                openGiftPanel()
            }

            // The gift button shows an animated PNG decoded from the app's assets.
            val ivPushGiftFull = findViewById<ImageView>(R.id.ivPushGiftFull)
            val cover = APNGDrawable.fromAsset(ivPushGiftFull?.context, "apng/ic_gift.png")
            ivPushGiftFull?.setImageDrawable(cover)

            findViewById<RelativeLayout>(R.id.rlFullDataBtn)?.setOnClickListener {
                showEventBar()
            }

            //隐藏打赏礼物
            if (KeyAccessChecker.exKeyFlag == null) {
                // The gift button is hidden when either flag is true. For example, ex = false and
                // prt = true hides it, and only ex = false with prt = false keeps it.
                KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                    .decodeBool("is_ex_key", false)
            }
            var hideGift = KeyAccessChecker.exKeyFlag!!
            if (!hideGift) {
                if (KeyAccessChecker.prtKeyFlag == null) {
                    KeyAccessChecker.prtKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                        .decodeBool("is_prt_key", false)
                }
                hideGift = KeyAccessChecker.prtKeyFlag!!
            }
            if (hideGift)
                findViewById<ImageView>(R.id.ivPushGiftFull)?.visibility = View.GONE

            //隐藏聊天入口
            if (KeyAccessChecker.prtKeyFlag == null) {
                // When prtKeyFlag is true, the chat input, emoji button and barrage button become
                // INVISIBLE rather than GONE, so they still take up their layout space.
                KeyAccessChecker.prtKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                    .decodeBool("is_prt_key", false)
            }
            if (KeyAccessChecker.prtKeyFlag!!) {
                findViewById<AppCompatEditText>(R.id.acetInputFull)?.visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivOpenEmoji)?.visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivBarrageState)?.visibility =
                    View.INVISIBLE
            }

            // A mute state that arrived before this bar existed is applied now, because
            // setUserForbiddenViewBean can only set the hint once the input view is present.
            userForbiddenViewBean?.let {
                setUserForbiddenViewBean(it)
            }

            // For matchType 1, the event info stub is inflated once and the event bar data is
            // requested right away.
            if (roomDetailBean?.matchType == 1) {
                findViewById<ViewStub>(R.id.vsFullEventInfo)?.let { stub ->
                    stub.inflate()
                    // 显示事件信息条
                    showEventBar()
                }
            }

        }

        // The danmaku configuration and parser are built once, on the first full-screen setup, and
        // kept for the life of the player.
        if (danmakuContext == null) {
            danmakuContext = DanmakuContext.create()
            // 设置最大显示行数
            val maxLinesPair = HashMap<Int, Int>()

            // At most four rows of right-to-left scrolling danmaku are shown at a time.
            maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 4

            // 设置是否禁止重叠
            val overlappingEnablePair = HashMap<Int, Boolean>()

            // Both the scrolling and the fixed-top types are passed with true to
            // preventOverlapping.
            overlappingEnablePair[BaseDanmaku.TYPE_SCROLL_RL] = true

            overlappingEnablePair[BaseDanmaku.TYPE_FIX_TOP] = true

            // If styling throws, the exception is printed but danmakuContext stays non-null, so
            // addDanmaku still runs with whatever settings were applied.
            try {
                val danmakuTextSize = resources.getDimension(R.dimen.screen_height_dp_170)
                danmakuContext?.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, danmakuTextSize)!!
                    .setDuplicateMergingEnabled(false)
                    .setScrollSpeedFactor(1.2f)
                    .setScaleTextSize(1.0f)
                    .setCacheStuffer(SpannedCacheStuffer(), DanmakuCacheStufferProxy())
                    .setMaximumLines(maxLinesPair)
                    .preventOverlapping(overlappingEnablePair)
                    .setDanmakuMargin(10)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            findViewById<DanmakuView>(R.id.dvDanmakuView)?.setCallback(object : DrawHandler.Callback {
                override fun drawingFinished() {

                }

                override fun updateTimer(timer: DanmakuTimer?) {
                }

                // The view starts drawing as soon as preparation completes. The other callbacks
                // are intentionally left empty.
                override fun prepared() {
                    findViewById<DanmakuView>(R.id.dvDanmakuView)?.start()
                }

                override fun danmakuShown(danmaku: BaseDanmaku?) {

                }

            })
            // mParser is assigned before prepare so that addDanmaku's readiness check and density
            // lookup both work once preparation finishes.
            mParser = DanmakuParser()
            findViewById<DanmakuView>(R.id.dvDanmakuView)?.prepare(mParser, danmakuContext)
            findViewById<DanmakuView>(R.id.dvDanmakuView)?.showFPS(false)
            findViewById<DanmakuView>(R.id.dvDanmakuView)?.enableDanmakuDrawingCache(true)
        }
    }

    /**
     * 是否为自己的直播间
     */
    private fun isMyRoom(): Boolean {
        // Returns true only for a logged-in user whose uid string equals the room's uid, or the
        // anchor's uid when the room's is null.
        if (!UserSession.instance.hasUserInfo()) {
            return false
        }
        val uid = roomDetailBean?.uid ?: roomDetailBean?.anchor?.uid
        if (uid != null) {
            val userInfoBean: UserInfoBean? = UserSession.instance.getUserInfo()
            if (userInfoBean?.uid == uid.toString()) {
                return true
            }
        }
        return false
    }

    /**
     * Applies a match info response: the data view gets everything, and the control bar gets the
     * team logos and the first entry of each team's name list. An empty name list leaves the
     * previous text in place.
     */
    private fun onGetMatchInfo(
        matchType: Int,
        matchId: Long,
        isMatch: Boolean,
        info: BallInfoBean
    ) {
        findViewById<RealtimeDataView>(R.id.rlLayoutRealTimeDataView)?.display(
            matchType,
            matchId,
            isMatch,
            info
        )
        findViewById<SimpleDraweeView>(R.id.sdvCtrlHomeLogo)
            ?.setImageURI(info.home_team_logo)
        if (!info.home_team_name.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvCtrlHomeName)?.text = info.home_team_name[0]
        }
        if (!info.away_team_name.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvCtrlAwayName)?.text = info.away_team_name[0]
        }
        findViewById<SimpleDraweeView>(R.id.sdvCtrlAwayLogo)
            ?.setImageURI(info.away_team_logo)
    }

    /**
     * 实时数据点击事件
     */
    private fun onRealtimeClick() {
        // The same click closes the panel when it is open and opens it otherwise, because
        // hideRealTimeDataViewIfNeeded reports whether it closed something.
        if (hideRealTimeDataViewIfNeeded()) {
            return
        }
        showRealTimeDataView()
    }

    /**
     * Returns early when the grid is already visible. Logged-out users get a login request and
     * leave full screen through backPress instead of seeing the grid.
     */
    private fun openEmojiPanel() {
        if (findViewById<RecyclerView>(R.id.rvEmojiLayout) != null && findViewById<RecyclerView>(R.id.rvEmojiLayout)!!.visibility == View.VISIBLE) {
            return
        }

        val hasUserInfo = UserSession.instance.hasUserInfo()
        if (!hasUserInfo) {
            //未登录,取消全屏
            if (context != null && context is Activity) {
                EventBus.getDefault().post(
                    LiveDetailRequestLoginEvent(
                        needFinish = false
                    )
                )
            }
            Jzvd.backPress()
            return
        }
        Log.i(TAG, "openEmojiPanel")
        findViewById<RecyclerView>(R.id.rvEmojiLayout)?.visibility = View.VISIBLE
        val rvEmojiLayout: RecyclerView? = findViewById(R.id.rvEmojiLayout)
        if (rvEmojiLayout != null) {
            try {
                //隐藏键盘
                (rvEmojiLayout.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                    rvEmojiLayout.windowToken,
                    0
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The adapter is created only on the first opening, so the column count reflects the view
        // width at that moment.
        if (findViewById<RecyclerView>(R.id.rvEmojiLayout)?.adapter == null) {
            findViewById<RecyclerView>(R.id.rvEmojiLayout)?.adapter = createEmojiAdapter()
        }

        //百度统计
        StatService.onEvent(context, "Expression", "表情")
    }

    /**
     * Opens the gift panel with a preset quantity, defaulting to 1. Logged-out users get only a
     * login request and stay in full screen, unlike the emoji path, which also calls backPress.
     */
    private fun openGiftPanel(
        num: Int? = null
    ) {
        // No panel state changes for logged-out users.
        if (!UserSession.instance.hasUserInfo()) {
            //未登录
            if (context != null && context is Activity) {
                EventBus.getDefault().post(
                    LiveDetailRequestLoginEvent()
                )
            }
            return
        }

        val rvEmojiLayout: RecyclerView? = findViewById(R.id.rvEmojiLayout)
        if (rvEmojiLayout != null) {
            try {
                //隐藏键盘
                val systemService =
                    rvEmojiLayout.context?.getSystemService(Context.INPUT_METHOD_SERVICE)
                (systemService as? InputMethodManager)?.hideSoftInputFromWindow(
                    rvEmojiLayout.windowToken,
                    0
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        closeEmojiPanel()
        if (num != null) {
            findViewById<TextView>(R.id.tvSendGiftNum)?.text = num.toString()
        } else {
            //默认数量
            findViewById<TextView>(R.id.tvSendGiftNum)?.text = 1.toString()
        }
        val giftViewStub = findViewById<ViewStub>(R.id.vsGiftViewStub)
        // the stub exists only until its first inflation, so the panel is set up once
        if (giftViewStub != null) {
            // The first opening inflates the gift stub and wires the list, quantity and send
            // controls. Later openings skip this block and only set the quantity, show the
            // container and refresh the balance.
            giftViewStub.inflate()
            //加载礼包Panel
            val giftListBlock: (Boolean, List<GiftBean>?) -> Unit =
                { isSuccess, list ->
                    if (giftItemAdapter == null) {
                        // The isSuccess flag is not checked, so a failed load builds the adapter
                        // from a null list.
                        giftItemAdapter = GiftAdapter(list?.toMutableList())
                        findViewById<ExtentRecyclerView>(R.id.rvFullGiftLayout)?.getRecyclerView()?.adapter =
                            giftItemAdapter
                        findViewById<ExtentRecyclerView>(R.id.rvFullGiftLayout)?.getRecyclerView()?.layoutManager =
                            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                        giftItemAdapter?.setOnItemClickListener(
                            { adapter, _, position: Int ->
                                val giftItemAdapter = adapter as GiftAdapter
                                giftItemAdapter.selectedPosition = position
                                giftItemAdapter.notifyDataSetChanged()
                            })
                    } else {
                        giftItemAdapter?.setList(list)
                    }
                }

            // A cached gift list is used synchronously. Otherwise the list is fetched and the same
            // block runs from the callback.
            val giftList = GiftCache.giftList
            if (giftList != null) {
                giftListBlock(true, giftList)
            } else {
                LiveApi.instance.getGift(
                    null,
                    GiftListCallback(
                        giftListBlock,
                        GiftListResult::class.java
                    )
                )
            }
            // Touching the quantity swaps the gift panel for the quantity input. Returning false
            // lets the touch event continue to the TextView.
            findViewById<TextView>(R.id.tvSendGiftNum)?.setOnTouchListener { _, _ ->
                closeGiftPanel()
                openInputNumPanel()
                false
            }
            findViewById<TextView>(R.id.tvConfirmNum)?.setOnClickListener {
                val input = findViewById<AppCompatEditText>(R.id.acetGiftInput)
                val giftNumStr = input?.text?.toString()
                // The pattern accepts 1 to 999999999 with no leading zero, which always fits in an
                // Int. For example, "12" passes, while "0", "012" and the 10-digit "1234567890"
                // are rejected with a toast.
                if (giftNumStr.isNullOrEmpty() || !Pattern.compile("^[1-9]\\d{0,8}$")
                        .matcher(giftNumStr).matches()
                ) {
                    ToastUtils.showToast(2131821484)
                } else {
                    closeInputNumPanel()
                    // A valid quantity reopens the gift panel with it. The stub is gone by then,
                    // so this only sets the quantity, shows the container and refreshes the
                    // balance.
                    openGiftPanel(giftNumStr.toInt())
                }

            }

            //发送礼物按钮
            findViewById<TextView>(R.id.tvDoSendGift)?.setOnClickListener {
                try {


                    // A quantity that does not parse as an Int throws here and is printed by the
                    // outer catch, so no purchase is sent.
                    val sendGiftNum = findViewById<TextView>(R.id.tvSendGiftNum)?.text?.toString()
                        ?.toInt()
                    val currentGift = giftItemAdapter?.getSelectedItem()
                    val userInfo = UserSession.instance.getUserInfo()
                    // The purchase is sent only when the quantity, room, selected gift and user
                    // are all known. Otherwise the click does nothing.
                    if (sendGiftNum != null && roomId != null && currentGift != null && userInfo != null) {
                        LiveApi.instance.buyGift(
                            context,
                            sendGiftNum,
                            currentGift.id.toLong(),
                            roomId!!,
                            object : ResultCallback<BaseResult>(BaseResult::class.java) {

                                override fun showErrorToast(code: Int?, errorMsg: String?) {
                                    // Error code 10001 shows the server's message in a yes/no
                                    // dialog whose listener is ConfirmDialogListener. Every other
                                    // error uses the default toast.
                                    if (code != null && code == 10001) {
                                        val dialog = ConfirmDialog(context)
                                        dialog.setContent(errorMsg.toString())
                                        dialog.contentTextSize = 14f
                                        dialog.setCancelText("否")
                                        dialog.setOkText("是")
                                        dialog.setListener(ConfirmDialogListener(this@JqPlayer))
                                        dialog.show()
                                    } else {
                                        super.showErrorToast(code, errorMsg)
                                    }
                                }

                                // On success, the gift appears in the gift list,
                                // SendMyGiftMesEvent is posted to the chat, and the shown balance
                                // is lowered locally without a new query.
                                override fun handleData(data: BaseResult) {
                                    val exGiftBean = ExGiftBean(userInfo, currentGift).apply {
                                        roomId = this@JqPlayer.roomId
                                        giftNum = sendGiftNum
                                    }
                                    findViewById<GiftListView>(R.id.glvVerGiftListView)?.addGift(
                                        exGiftBean
                                    )
                                    EventBus.getDefault().post(SendMyGiftMesEvent(exGiftBean))
                                    //更新本地余额
                                    try {
                                        val balance =
                                            findViewById<TextView>(R.id.tvFullDiamondNum)?.text?.toString()
                                                ?.toInt()
                                        if (balance != null && currentGift.price != null) {
                                            // The new balance is the old one minus quantity ×
                                            // price, floored at 0. For example, 100 − 3 × 20 = 40,
                                            // while 100 − 3 × 50 = −50 is shown as 0. A balance
                                            // label that does not parse falls through to a server
                                            // balance query.
                                            var newBalance = balance - sendGiftNum * (currentGift.price)
                                            if (newBalance < 0) {
                                                newBalance = 0
                                            }
                                            findViewById<TextView>(R.id.tvFullDiamondNum)!!.text =
                                                newBalance.toString()
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        queryUserBalance()
                                    }
                                }

                                // The empty override replaces the base class's onFinish behaviour
                                // for purchase calls.
                                override fun onFinish() {
                                }

                            })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


        // The container is shown and the balance re-queried on every call, including reopenings
        // after the first setup.
        findViewById<LinearLayout>(R.id.llFullGiftContainer)?.visibility = View.VISIBLE
        //查询用户当前余额
        queryUserBalance()
    }

    /**
     * Shows the quantity input in place of the bottom bar content, clears the bar background and
     * asks for the keyboard. It returns early when the input is already visible.
     * closeInputNumPanel reverses each step.
     */
    private fun openInputNumPanel() {
        if (findViewById<LinearLayout>(R.id.llInputNumContainer) != null && findViewById<LinearLayout>(
                R.id.llInputNumContainer
            )!!.visibility == View.VISIBLE
        ) {
            return
        }
        findViewById<LinearLayout>(R.id.llInputNumContainer)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clFullScreenBottomBarContent)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_bottom)
            ?.setBackgroundResource(android.R.color.transparent)
        findViewById<AppCompatEditText>(R.id.acetGiftInput)?.requestFocus()
        val acet = findViewById<AppCompatEditText>(R.id.acetGiftInput)
        if (acet != null) {
            try {
                //弹出键盘
                (acet.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(
                    acet, 0
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 打开直播间页面
     */
    private fun openLiveDetail() {
        // Opens the room page from the player's host context, passing roomId under room_id_key.
        val intent = Intent(jzvdContext, LiveDetailActivity::class.java)
        intent.putExtra("room_id_key", roomId)
        jzvdContext.startActivity(intent)
    }

    /**
     * 滑动显示「实时数据」按钮
     */
    private fun pullDataBtn() {
        // Slides the data button in from its own width to offset 0 over 200 ms. State 1 means it
        // is already in, so repeated calls do not replay the animation.
        if (currentDataBtnState == 1) {
            return
        }
        findViewById<RelativeLayout>(R.id.rlFullDataBtn)?.visibility = View.VISIBLE
        // 创建属性动画
        val animator = ObjectAnimator.ofFloat(
            findViewById<RelativeLayout>(R.id.rlFullDataBtn),
            "translationX",
            findViewById<RelativeLayout>(R.id.rlFullDataBtn)!!.width.toFloat(),
            0f
        )
        animator.duration = 200
        animator.start()
        currentDataBtnState = 1
    }

    /**
     * Reloads the currently selected source through refreshUrl.
     */
    fun onRefreshClick(view: View) {
        refreshUrl()
    }

    /**
     * Toggles danmaku and gift overlays based on whether the danmaku view is currently shown. The
     * button's selected state then records the result, with selected meaning hidden, and
     * setScreenFullscreen reads it to restore the same choice.
     */
    fun onBarrageToggleClick(view: View?) {

        val danmakuView = findViewById<DanmakuView>(R.id.dvDanmakuView)
        if (danmakuView?.isShown == true) {
            hideBarrage()
        } else {
            showBarrage()
        }
        findViewById<ImageView>(R.id.ivBarrageState)?.apply {
            this.isSelected = danmakuView?.isShown != true
        }
        startDismissControlViewTimer()
    }

    fun onKeyboardDismissClick(view: View?) {
        dismissKeyboard()
    }

    fun onDefinitionClick(view: View?) {
        callDefinitionSelection()
    }

    /**
     * Toggles the gift panel and restarts the dismiss timer so that the controls stay up while the
     * panel is used.
     */
    fun onGiftClick(view: View?) {
        StatService.onEvent(context, "Gift", "点礼物")
        startDismissControlViewTimer()
        if (findViewById<LinearLayout>(R.id.llFullGiftContainer)?.visibility == View.VISIBLE) {
            closeGiftPanel()
        } else {
            openGiftPanel()
        }
    }

    fun onFullDataClick(view: View?) {
        onRealtimeClick()
        //百度统计
        StatService.onEvent(context, "FullPlayIndex", "全屏-数据")
    }

    /**
     * Slides the data button out to the right by its own width over 200 ms and records state 2, so
     * repeated calls do not replay the animation.
     */
    private fun pushDataBtn() {
        if (currentDataBtnState == FRIEND_NOTICE_BTN_STATE_PUSH) return

        findViewById<RelativeLayout>(R.id.rlFullDataBtn)?.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(
            findViewById<RelativeLayout>(R.id.rlFullDataBtn),
            "translationX",
            0f,
            findViewById<RelativeLayout>(R.id.rlFullDataBtn)!!.width.toFloat()
        ).run {
            duration = 200
            start()
        }
        currentDataBtnState = FRIEND_NOTICE_BTN_STATE_PUSH
    }

    /**
     * pushFriendBtn and pullFriendBtn mirror pushDataBtn and pullDataBtn for the friend notice,
     * using currentFriendBtnState.
     */
    private fun pushFriendBtn() {
        if (currentFriendBtnState == FRIEND_NOTICE_BTN_STATE_PUSH) return

        findViewById<LinearLayout>(R.id.llFriendNotice)?.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.llFriendNotice),
            "translationX",
            0f,
            findViewById<LinearLayout>(R.id.llFriendNotice)!!.width.toFloat()
        ).run {
            duration = 200
            start()
        }
        currentFriendBtnState = FRIEND_NOTICE_BTN_STATE_PUSH
    }

    private fun pullFriendBtn() {
        if (currentFriendBtnState == FRIEND_NOTICE_BTN_STATE_SHOW) return

        findViewById<LinearLayout>(R.id.llFriendNotice)?.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(R.id.llFriendNotice),
            "translationX",
            findViewById<LinearLayout>(R.id.llFriendNotice)!!.width.toFloat(),
            0f
        ).run {
            duration = 200
            start()
        }
        currentFriendBtnState = FRIEND_NOTICE_BTN_STATE_SHOW
    }

    /**
     * 查询比赛详情
     */
    private fun queryMatchInfo(matchType: Int, matchId: Long, isMatch: Boolean) {
        // matchType 1 uses the football endpoint and anything else uses the basketball one. Both
        // parse the response as FbInfoBeanResult.
        if (matchType == 1) {
            LiveApi.getFbGameData(
                context,
                mapOf("gameId" to matchId),
                0,
                object : ResultCallback<FbInfoBeanResult>(FbInfoBeanResult::class.java) {

                    // The response is applied only while the real-time panel is still open, so a
                    // reply arriving after the panel closed is dropped.
                    override fun handleData(response: FbInfoBeanResult) {
                        response.data?.run {
                            //只有当在查看实时比赛数据时才更新
                            if (isShowingRealTimeDataView) {
                                onGetMatchInfo(matchType, matchId, isMatch, this)
                            }
                        }
                    }

                },
            )
        } else {
            LiveApi.getBkGameData(
                context,
                mapOf("gameId" to matchId),
                0,
                object : ResultCallback<FbInfoBeanResult>(FbInfoBeanResult::class.java) {
                    override fun handleData(response: FbInfoBeanResult) {
                        response.data?.run {
                            //只有当在查看实时比赛数据时才更新
                            if (isShowingRealTimeDataView) {
                                onGetMatchInfo(matchType, matchId, isMatch, this)
                            }
                        }
                    }

                },
            )
        }
    }

    /**
     * Fetches the wallet balance and writes it to the diamond label.
     */
    private fun queryUserBalance() {
        LiveApi.getWalletBalance(context, object :
            ResultCallback<StringDataResult>(StringDataResult::class.java) {
            // onResult forwards only non-null responses, so a null response leaves the label
            // unchanged.
            override fun onResult(response: StringDataResult?) {
                if (response != null) {
                    handleData(response)
                }
            }

            override fun handleData(response: StringDataResult) {
                val balance = response.data
                // Accepts a whole number of diamonds. For example, "1200" is shown, while "12.50",
                // "1,200" or "abc" leaves the previous text in place.
                val tipsPattern = "^\\d+$"
                if (!TextUtils.isEmpty(balance) && balance?.isNotEmpty() == true) {
                    val pattern = Pattern.compile(tipsPattern)
                    val m = pattern.matcher(balance)
                    if (m.matches()) {
                        findViewById<TextView>(R.id.tvFullDiamondNum)?.text = balance
                    }
                }
            }

        })
    }

    /**
     * Refetches the URL for the selected source. With no selection, changeDefinition receives null
     * and requests the default stream.
     */
    private fun refreshUrl() {
        Log.i(TAG, "refreshUrl")
        changeDefinition(getSelectedDefinitionIndex())
    }

    /**
     * time is the URL's expiry in milliseconds. The current time is corrected by
     * LiveApi.serverTimeOffset before being compared with time minus 5 ms.
     */
    private fun retryPlayByUrlTime(time: Long) {
        Log.i(TAG, "retryPlayByUrlTime time=$time")
        val currentTime = System.currentTimeMillis() + LiveApi.serverTimeOffset
        if (currentTime > (time - 5)) {//说明需要从新请求URL了
            Log.i(TAG, "URL time out")
            refreshUrl()
        } else {//说直接重播就好了
            Log.i(TAG, "URL in time")
            // From the second retry on, with more than one source, the next source is tried,
            // wrapping to the first. For example, index 1 of 3 goes to 2, index 2 goes to 0, and
            // no selection goes to 1.
            if (retryCounter >= 2) {//尝试切码率
                val sourceTypesSize = roomDetailBean?.source_type?.size
                if (sourceTypesSize != null && sourceTypesSize > 1) {
                    val currentIndex = getSelectedDefinitionIndex()
                    val tagIndex = ((currentIndex ?: 0) + 1) % sourceTypesSize
                    changeDefinition(tagIndex)
                    return
                }
            }
            //直接重播
            Log.i(TAG, "just start again")
            // Otherwise the same URL is started again after 3 seconds through the base startVideo.
            postDelayed({
                super.startVideo()
            }, 3000)
        }
    }

    /**
     * Handles errors and stream ends. Nothing happens while the not-live layer is shown. On the
     * fourth consecutive failure without a playing state in between, the counter is already 3 and
     * the not-live layer is shown.
     */
    private fun retryToPlay() {
        if (noLiveisVisibility) return
        Log.i(TAG, "retryToPlay")
        // Traced from 0: the first failure sets 1 and replays. The second and third set 2 and 3
        // and switch source when possible. The fourth shows not-live. onStatePlaying resets the
        // counter.
        if (retryCounter >= 3) {
            showNotLive()
        } else {
            ++retryCounter
            Log.i(TAG, "retryCounter=$retryCounter")
            // When the view is detached, the counter is still raised but no retry is started.
            if (isAttachedToWindow) {
                try {
                    val pullUrl = jzDataSource.currentUrl
                    if (pullUrl is String && pullUrl.contains("txTime")) {
                        val uri = Uri.parse(pullUrl).buildUpon().build()
                        val txTimeStr = uri.getQueryParameter("txTime")
                        if (txTimeStr != null) {
                            // txTime is read as hexadecimal seconds and converted to milliseconds.
                            // For example, "A" gives 10 × 1000 = 10000.
                            val txTime = txTimeStr.toLong(16) * 1000
                            Log.i(TAG, "txTime=$txTime")
                            // An offset of 0 means the server time has not been fetched yet, so it
                            // is requested first and the expiry check runs in its callback.
                            if (LiveApi.serverTimeOffset == 0L) {
                                //还未初始化offset，去请求一次
                                LiveApi
                                    .getSystemTime(
                                        context,
                                        NumericTimeCallback({
                                            retryPlayByUrlTime(txTime)
                                        }, StringDataResult::class.java),
                                        null
                                    )
                            } else {
                                //只是重播就好
                                retryPlayByUrlTime(txTime)
                            }
                            return
                        }
                    } else {//说直接重播就好了
                        // A URL without txTime does not expire, so it is played again (or the next
                        // definition is tried) rather than refreshed.
                        retryPlayByUrlTime(Long.MAX_VALUE)
                        return
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                postDelayed({
                    super.startVideo()
                }, 3000)
            }
        }

    }

    //加载全屏数据按钮的动画
    private fun loadFullDataSvga(parser: SVGAParser) {
        // Decodes the data button animation from the app's assets, off the UI thread.
        parser.decodeFromAssets(
            "data_btn.svga",
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    findViewById<ImageView?>(R.id.svgaivFullData)?.let {
                        // The view update is posted to the UI thread: the previous animation
                        // stops, the new item is set, and it plays once. Decode errors are ignored
                        // and leave the button without animation.
                        it.post {
                            findViewById<SVGAImageView?>(R.id.svgaivFullData)?.let { view ->
                                view.stopAnimation(view.clearsAfterStop)
                            }
                            findViewById<SVGAImageView?>(R.id.svgaivFullData)?.setVideoItem(
                                videoItem
                            )
                            findViewById<SVGAImageView?>(R.id.svgaivFullData)?.loops = 1
                            findViewById<SVGAImageView?>(R.id.svgaivFullData)?.startAnimation()
                        }
                    }
                }

                override fun onError() {
                }
            }
        )
    }

    //打开房间的活动链接
    private fun openLinkAddress(bean: RoomDetailBean) {
        // Opens the room's link in whatever app handles ACTION_VIEW. If no app handles it, or the
        // link is malformed, the exception is printed and nothing opens.
        val context = context
        val linkAddress = bean.link_address
        if (context != null && linkAddress != null) {
            try {
                val uri = Uri.parse(linkAddress)
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 设置用户被禁言或者解除禁言的UI规则
     */
    private fun setUserForbiddenViewBean(value: UserForbiddenViewBean?) {
        // The bean is stored even when null, so a later full-screen setup re-applies the latest
        // value. A muted user sees the banned icon with the mute time, and others see the normal
        // hint.
        userForbiddenViewBean = value
        userForbiddenViewBean?.run {
            if (isForbidden) {
                setInputHint(
                    R.drawable.full_banned_hint_icon,
                    "${context?.getString(R.string.roo_text_1_2)}$timeStr"
                )
            } else {
                setInputHint(
                    R.drawable.full_tongue_hint_icon,
                    context?.getString(R.string.room_txt_3)
                )
            }
        }
    }

    /**
     * "[icon]" is exactly six characters, so the image span covers indices 0–6. Three spaces then
     * separate the icon from the text. Nothing happens while context is null.
     */
    private fun setInputHint(resid: Int, resStr: String?) {
        if (context != null) {
            val content = SpannableStringBuilder()
            content
                .append("[icon]")
                .append("   ")
                .append(resStr)
            val imageSpan = ImageSpan(context!!, resid)
            content.setSpan(imageSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<EditText?>(R.id.acetInputFull)?.hint = content
        }
    }

    //添加红包消息
    internal fun sendRedPacketMessage(bean: GiveRedEnvelopesOnRoomNotify) {
        // The text is laid out as icon (0–6), then nickname, then title. For a 3-character
        // nickname and a 10-character title, the nickname is white over 6–9, the title colour
        // covers 9–19, and the background covers 6–19.
        val content = SpannableStringBuilder()
        content
            .append("[icon]")
            .append(bean.nickname ?: "")
            .append(bean.title)

        val length = content.length
        // A null nickname appends an empty string and gives length 0, so the white span is empty
        // and the title starts right after the icon.
        val nickLength = bean.nickname?.length ?: 0
        val titleColor = context.resources.getColor(R.color.color_FFD437)
        val backgroundColor = context.resources.getColor(R.color.color_FF4C59)
        val iconSpan = CenteredImageSpan(
            context!!,
            R.drawable.icon_red_envelope,
            2
        )
        content.setSpan(iconSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val nickStart = 6
        val nickEnd = nickStart + nickLength
        content.setSpan(
            ForegroundColorSpan(Color.WHITE),
            nickStart,
            nickEnd,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        content.setSpan(
            ForegroundColorSpan(titleColor),
            nickEnd,
            length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        content.setSpan(
            BackgroundColorSpan(backgroundColor),
            nickStart,
            length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The red packet is added as someone else's message, with priority 0 and no border. It
        // gets a RedPacketTag only when it was created and the packet id is known.
        val danmaku = addDanmaku(content, false)
        if (danmaku != null && bean.redEnvelopesId != null) {
            danmaku.tag = RedPacketTag(
                bean.redEnvelopesId!!,
                bean.type,
                bean.title,
                bean.nickname
            )
        }

        // The click listener is replaced on every red packet message. Danmaku clicks pass each
        // clicked item to DanmakuTagClick, clicks elsewhere toggle the controls, and false is
        // returned in both cases.
        findViewById<DanmakuView?>(R.id.dvDanmakuView)
            ?.setOnDanmakuClickListener(object : IDanmakuView.OnDanmakuClickListener {
                override fun onDanmakuClick(danmakus: IDanmakus?): Boolean {
                    danmakus?.forEach(DanmakuTagClick(this@JqPlayer))
                    return false
                }

                override fun onViewClick(view: IDanmakuView?): Boolean {
                    onClickUiToggle()
                    return false
                }

                override fun onDanmakuLongClick(danmakus: IDanmakus?) = false

            })
    }

    /**
     * 显示应用悬浮窗*/
    private fun showAppFloat() {
        // Moves the player into an EasyFloat window that stays visible across the app. The float
        // is tagged with the context's class name, and clearFloatScreen dismisses it by that same
        // tag.
        val activity = jzvdContext
        if (activity != null && activity is Activity) {
            EasyFloat.with(activity)
                .setLayout(2131493228) { floatView ->
                    // The player leaves the room for the float, which the room takes back when
                    // it is opened again (LiveDetailActivity.loadData2)
                    gotoTinyScreen()
                    // gotoTinyScreen returns early in states 0, 7 and 8. In that case the player
                    // keeps its parent, is not added to the float, and the activity is not
                    // finished.
                    if (parent == null) {
                        (floatView as ViewGroup).addView(this)
                        activity.finish()
                    }
                }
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
                    // Every float lifecycle callback is left empty.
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
        // Requests the event bar data, with data type 7, only for football rooms with a known
        // match id.
        val matchType = roomDetailBean?.matchType
        val gameId = roomDetailBean?.match_id
        if (matchType != null && matchType == 1 && gameId != null) {
            LiveApi.getFbGameData(
                context,
                mapOf("gameId" to gameId),
                7,
                object : ResultCallback<BaseResult>(FbEventResultBean::class.java) {
                    // On error, the container becomes INVISIBLE rather than GONE, so the layout
                    // keeps its space.
                    override fun showErrorToast(code: Int?, msg: String?) {
                        super.showErrorToast(code, msg)
                        findViewById<ConstraintLayout>(R.id.clEventBarContainer)?.visibility =
                            View.INVISIBLE
                    }

                    // Team logos come from ballInfoBean when it is set. The same event data is
                    // bound to the home bar and the away bar, with different flags.
                    override fun handleData(result: BaseResult) {
                        val bean = result as FbEventResultBean
                        if (bean.data != null) {
                            val data: FbEventBean = bean.data ?: return
                            ballInfoBean?.apply {
                                findViewById<SimpleDraweeView>(R.id.sdvHomeLogo)?.setImageURI(
                                    home_team_logo
                                )
                                findViewById<SimpleDraweeView>(R.id.sdvAwayLogo)?.setImageURI(
                                    away_team_logo
                                )
                            }
                            findViewById<LiveEventBar>(R.id.lebHomeEventBar)?.bindEvents(data, true)
                            findViewById<LiveEventBar>(R.id.lebAwayEventBar)?.bindEvents(data, false, false)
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
        // In screen 2, tapping the not-live layer opens the full room page.
        if (screen == 2) {
            openLiveDetail()
        }
    }

    /**
     * 显示弹幕*/
    private fun showBarrage() {
        //显示视频弹幕
        findViewById<DanmakuView>(R.id.dvDanmakuView)?.apply {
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
        // Replaces the data view with a lineup list. A visible data view plays its exit animation
        // first. A new PlayerAdapter is created on each call.
        val viewById = this.findViewById<RealtimeDataView?>(R.id.rlLayoutRealTimeDataView)
        if (viewById != null && viewById.isVisibleState) {
            val realTimeDataViewHideVisibility = AnimationUtils.loadAnimation(viewById.context, R.anim.anim_data_out)
            realTimeDataViewHideVisibility.setAnimationListener(RealtimeDataHideListener(viewById))
            viewById.startAnimation(realTimeDataViewHideVisibility)
        }
        val view = this.findViewById<View?>(R.id.rlPlayers)
        if (view != null) {
            view.visibility = View.VISIBLE
        }
        val recyclerView = this.findViewById<RecyclerView?>(R.id.rlPlayers)
        if (recyclerView != null) {
            recyclerView.layoutManager = LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false
            )
        }
        val adapter = PlayerAdapter()
        this.findViewById<RecyclerView>(R.id.rlPlayers)!!.adapter = adapter
        adapter.setOnItemClickListener { baseAdapter, itemView, position ->
            onPlayerItemSelected(baseAdapter, itemView, position)
        }
        // Each item starts INVISIBLE and slides in from the right over 400 ms with a deceleration
        // of 1.8. The delay is 50 ms times the parent's child count minus one, used only while
        // that many items fit within the root width. For example, count 4 gives 200 ms unless 4 ×
        // player_item_width reaches the width.
        val animation: BaseAnimation = object : BaseAnimation {
            override fun animators(view: View): Array<Animator> {
                view.visibility = View.INVISIBLE
                val parent = view.parent as ViewGroup
                var count = parent.childCount - 1
                if (count < 0) {
                    count = 0
                }
                val delay = count * 50L
                val width = view.rootView.width.toFloat()
                val translation = ObjectAnimator.ofFloat(view, "translationX", width, 0f)
                translation.duration = 400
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
        // Football lineups list starters first, then substitutes. The highest rating is marked as
        // promoted, using strictly greater, so ties keep the earlier player. Ratings of 0 or less,
        // or unparseable ones, leave it at −1.
        if (matchType == 1) {
            LiveApi.getFbGameData(
                getContext(), mapOf(
                    "gameId" to matchId
                ), 2, object : ResultCallback<BaseResult>(LineupResultBean::class.java) {
                    override fun handleData(result: BaseResult) {
                        val bean = result as LineupResultBean
                        if (isShowingRealTimeDataView) {
                            // The lineup is applied only while the real-time panel is still open.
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
                            var max = 0F
                            var promotedPosition = -1
                            for (index in all.indices) {
                                val info = all[index]
                                val item = PlayerAdapter.Item(1)
                                item.footballPlayer = info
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
                                // The substitutes header goes right after the starters, and a
                                // promoted substitute moves down one row. For example, with 11
                                // starters, the best player at index 13 in all ends up at row 14.
                                val customSize = value?.size ?: 0
                                items.add(customSize, PlayerAdapter.Item(3))
                                // The header moves every substitute down one row
                                if (promotedPosition >= customSize) {
                                    promotedPosition++
                                }
                            }
                            adapter.promotedPosition = promotedPosition
                            adapter.setList(items)
                            // An empty list shows the "no player data" toast, throttled by
                            // ToastUtils' last time and text.
                            if (items.isEmpty()) {
                                val msg = "暂无球员数据"
                                if (!TextUtils.isEmpty(msg)) {
                                    Log.i("ToastUtils", "show msg:$msg")
                                    val currentTimeMillis = System.currentTimeMillis()
                                    val interval = currentTimeMillis - ToastUtils.lastToastTime
                                    // 500ms内不再弹出，3秒内不重复弹出相同内容
                                    if (interval >= 500L && (interval >= 3000L || msg != ToastUtils.lastToastText)) {
                                        Toast.makeText(this@JqPlayer.context, msg, Toast.LENGTH_LONG).show()
                                        ToastUtils.lastToastTime = currentTimeMillis
                                        ToastUtils.lastToastText = msg
                                    }
                                }
                            }
                        }
                    }
                })
        } else {
            // Basketball lists the chosen team's players. The highest integer score above 0 is
            // promoted. Scores that do not parse are skipped after printing.
            LiveApi.getBkGameData(
                getContext(),
                mapOf("gameId" to matchId),
                2,
                object : ResultCallback<BaseResult>(BkLineupResult::class.java) {
                    override fun handleData(result: BaseResult) {
                        val lineupResult = result as BkLineupResult
                        if (isShowingRealTimeDataView) {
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
                                        val interval = currentTimeMillis - ToastUtils.lastToastTime
                                        // 500ms内不再弹出，3秒内不重复弹出相同内容
                                        if (interval >= 500L && (interval >= 3000L || msg != ToastUtils.lastToastText)) {
                                            Toast.makeText(this@JqPlayer.context, msg, Toast.LENGTH_LONG).show()
                                            ToastUtils.lastToastTime = currentTimeMillis
                                            ToastUtils.lastToastText = msg
                                        }
                                    }
                                }
                            } else {
                                // With no player list at all, the adapter keeps its empty list and
                                // the same throttled toast is shown.
                                val msg = "暂无球员数据"
                                if (!TextUtils.isEmpty(msg)) {
                                    Log.i("ToastUtils", "show msg:$msg")
                                    val currentTimeMillis = System.currentTimeMillis()
                                    val interval = currentTimeMillis - ToastUtils.lastToastTime
                                    // 500ms内不再弹出，3秒内不重复弹出相同内容
                                    if (interval >= 500L && (interval >= 3000L || msg != ToastUtils.lastToastText)) {
                                        Toast.makeText(this@JqPlayer.context, msg, Toast.LENGTH_LONG).show()
                                        ToastUtils.lastToastTime = currentTimeMillis
                                        ToastUtils.lastToastText = msg
                                    }
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * Opens the real-time panel. A null or 0 matchType, or a null match id, opens nothing.
     */
    private fun showRealTimeDataView() {
        val matchType = roomDetailBean?.matchType
        val matchId = roomDetailBean?.match_id
        if (matchType == null || matchType == 0) return
        if (matchId == null) return
        // The flag is set before any request is made, because every match and lineup callback
        // checks it before touching the views.
        isShowingRealTimeDataView = true
        // The control bars are hidden and the data button is slid in.
        dissmissControlView()
        pullDataBtn()
        val viewStub = findViewById<ViewStub>(R.id.vRealtimeViewStub)
        if (viewStub != null) {
            viewStub.inflate()
            // The flag is read from MMKV once and cached
            if (KeyAccessChecker.prtKeyFlag == null)
                // When prtKeyFlag is true, the odds tab and its divider are hidden.
                KeyAccessChecker.prtKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                    .decodeBool("is_prt_key", false)
            if (KeyAccessChecker.prtKeyFlag!!) {
                findViewById<View>(R.id.vCtrlOddsLine)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.llCtrlOddsIndex)?.visibility = View.GONE
            }
            findViewById<LinearLayout>(R.id.llCtrlMatchData)?.isSelected = true
            // The tabs act as one selection group: each click clears every tab's selection,
            // selects itself and loads its content. Match data is selected by default on the first
            // inflation.
            val btnList = listOf(
                findViewById<LinearLayout>(R.id.llCtrlMatchData),
                findViewById<ConstraintLayout>(R.id.llCtrlHomeTeam),
                findViewById<ConstraintLayout>(R.id.llCtrlAwayTeam),
                findViewById<LinearLayout>(R.id.llCtrlOddsIndex)
            )
            // The match data and odds tabs both call showRealTimeMatchView, with isMatch true and
            // false respectively.
            findViewById<LinearLayout>(R.id.llCtrlMatchData)?.setOnClickListener {
                btnList.forEach { btn -> btn?.isSelected = false }
                it.isSelected = true
                showRealTimeMatchView(matchType, matchId, true)
            }
            findViewById<ConstraintLayout>(R.id.llCtrlHomeTeam)?.setOnClickListener {
                btnList.forEach { btn -> btn?.isSelected = false }
                it.isSelected = true
                showPlayerView(matchType, matchId, true)
            }
            findViewById<ConstraintLayout>(R.id.llCtrlAwayTeam)?.setOnClickListener {
                btnList.forEach { btn -> btn?.isSelected = false }
                it.isSelected = true
                showPlayerView(matchType, matchId, false)
            }
            findViewById<LinearLayout>(R.id.llCtrlOddsIndex)?.setOnClickListener {
                btnList.forEach { btn -> btn?.isSelected = false }
                it.isSelected = true
                showRealTimeMatchView(matchType, matchId, false)
            }
        }
        // Tab views survive a close and reopen, so the previously selected tab is reloaded when
        // the panel opens again.
        if (findViewById<LinearLayout>(R.id.llCtrlMatchData)?.isSelected == true)
            showRealTimeMatchView(matchType, matchId, true)
        else if (findViewById<ConstraintLayout>(R.id.llCtrlHomeTeam)?.isSelected == true)
            showPlayerView(matchType, matchId, true)
        else if (findViewById<ConstraintLayout>(R.id.llCtrlAwayTeam)?.isSelected == true)
            showPlayerView(matchType, matchId, false)
        else if (findViewById<LinearLayout>(R.id.llCtrlOddsIndex)?.isSelected == true)
            showRealTimeMatchView(matchType, matchId, false)

        // The panel is made visible before the slide-in animation starts.
        // hideRealTimeDataViewIfNeeded sets it back to GONE when its exit animation ends.
        findViewById<ConstraintLayout>(R.id.clLayoutRealTimeCtrlView)?.visibility = View.VISIBLE
        val animEnter = AnimationUtils.loadAnimation(context, R.anim.anim_right_in)
        findViewById<ConstraintLayout>(R.id.clLayoutRealTimeCtrlView)?.startAnimation(
            animEnter
        )
    }

    /**
     * The data view stub is inflated on first use, the lineup list is hidden, and the match info
     * for the chosen tab is requested.
     */
    private fun showRealTimeMatchView(matchType: Int, matchId: Long, isMatch: Boolean) {
        val viewStub = findViewById<ViewStub>(R.id.vRealtimeDataViewStub)
        if (viewStub != null) {
            viewStub.inflate()
        }
        findViewById<RecyclerView>(R.id.rlPlayers)?.visibility = View.GONE
        queryMatchInfo(matchType, matchId, isMatch)
    }

    /**
     * Detaches the player, sets screen to −1 and dismisses the float registered by showAppFloat,
     * using the same class-name tag.
     */
    override fun clearFloatScreen() {
        super.clearFloatScreen()
        val parent = parent
        if (parent is ViewGroup) {
            parent.removeView(this)
        }
        // With screen at −1, clickBack takes its final branch and finishes the host activity.
        this.screen = -1
        val backUrl = context.javaClass.simpleName
        FloatingWindowManager.dismiss(backUrl, false)
    }

    /**
     * In any screen other than −1 or 0, back first closes the real-time panel. If either text
     * input has focus, back only dismisses the keyboard.
     */
    override fun clickBack() {
        Log.i(TAG, "clickBack")
        if (screen != -1 && screen != 0) {
            hideRealTimeDataViewIfNeeded()
            if (findViewById<AppCompatEditText>(R.id.acetInputFull)?.hasFocus() == true ||
                findViewById<AppCompatEditText>(R.id.acetGiftInput)?.hasFocus() == true
            ) {
                dismissKeyboard()
                startDismissControlViewTimer()
                return
            }
            try {
                // The host activity is finished when there is no container to return to: the
                // container list is empty, the last container has no more than blockIndex
                // children, or no layout params were saved. Any exception in this check also
                // finishes it.
                if ((Jzvd.CONTAINER_LIST.isNullOrEmpty() ||
                            Jzvd.CONTAINER_LIST.last.childCount <= blockIndex ||
                            blockLayoutParams == null) && this.context is Activity
                ) {
                    (this.jzvdContext as? Activity)?.finish()
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (this.context is Activity) {
                    (this.jzvdContext as? Activity)?.finish()
                    return
                }
            }
            // When Jzvd has nothing to go back to and the not-live layer is showing, back returns
            // the player to normal screen.
            if (!Jzvd.backPress()) {
                if (noLiveisVisibility)
                    gotoNormalScreen()
            }
            return
        }
        (this.jzvdContext as? Activity)?.finish()
    }

    /**
     * After the base fullscreen handling, the keyboard, emoji and gift panels and the chat panel
     * are closed, and a statistics event is recorded.
     */
    override fun clickFullscreen() {
        super.clickFullscreen()
        //全屏的时候隐藏输入法
        try {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(getWindowToken(), 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        closeEmojiPanel()
        closeGiftPanel()
        EventBus.getDefault().post(CloseChatPanel())
        StatService.onEvent(this.context,"FullPlay", "点全屏")
    }

    /**
     * The real-time panel and keyboard are always closed first. While the not-live layer shows,
     * the base poster click is skipped. In screen 2, the room page opens.
     */
    override fun clickPoster() {
        hideRealTimeDataViewIfNeeded()
        dismissKeyboard()
        if (noLiveisVisibility) return
        super.clickPoster()
        if (this.screen == 2)
            openLiveDetail()
    }

    /**
     * In state 5, the start click is ignored and the base handler does not run.
     */
    override fun clickStart() {
        if (state == 5) return
        super.clickStart()
    }

    override fun clickSurfaceContainer() {
        dismissKeyboard()
        super.clickSurfaceContainer()
        if (this.screen == 2)
            openLiveDetail()
    }

    /**
     * Safe to call before showLoading has created the dialog.
     */
    fun disMissLoading() {
        if (::loadingDialog.isInitialized) {
            loadingDialog.dismiss()
        }
    }

    /**
     * The dismiss is posted to the view's message queue, so onControlViewDismissed runs on the UI
     * thread after the current work, whichever thread asked for it.
     */
    override fun dissmissControlView() {
        post { onControlViewDismissed() }
    }

    /**
     * A failure while reading the position returns 0 instead of throwing.
     */
    override fun getCurrentPositionWhenPlaying(): Long {
        var position: Long = 0
        try {
            position = super.getCurrentPositionWhenPlaying()
        } catch (e: Exception) {
            e.printStackTrace()
            return position
        }

        return position
    }

    /**
     * Exceptions thrown during the base transition are printed, and the popup and panel cleanup
     * that follows is skipped.
     */
    override fun gotoFullscreen() {
        try {
            super.gotoFullscreen()
            if (definitionSelectionPopWindow != null && definitionSelectionPopWindow?.isShowing == true) {
                definitionSelectionPopWindow?.dismiss()
            }
            hideRealTimeDataViewIfNeeded()
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun gotoNormalScreen() {
        try {
            super.gotoNormalScreen()
            if (definitionSelectionPopWindow != null && definitionSelectionPopWindow?.isShowing == true) {
                definitionSelectionPopWindow?.dismiss()
            }
            hideRealTimeDataViewIfNeeded()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reverses showNotLive's visibility changes. It returns early unless the not-live layer was
     * marked as shown.
     */
    fun hideNotLive() {
        if (!noLiveisVisibility) {
            return
        }
        this.noLiveisVisibility = false
        findViewById<ConstraintLayout>(R.id.clNotLiveView)?.visibility = View.GONE
        fullscreenButton?.visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.surface_container)?.visibility = View.VISIBLE
        findViewById<DanmakuView>(R.id.dvDanmakuView)?.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.poster)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvOpenTvFull)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvOpenTiny)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvOpenTv)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvOpenDefinition)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvOpenDefinitionFull)?.visibility = View.VISIBLE
    }

    /**
     * Returns whether the panel was visible. Visible means the flag is cleared and the data button
     * slid out at once. The data view and the panel animate out, and the panel becomes GONE only
     * when its animation ends.
     */
    fun hideRealTimeDataViewIfNeeded(): Boolean {
        val isVis =
            findViewById<ConstraintLayout>(R.id.clLayoutRealTimeCtrlView)?.visibility == View.VISIBLE
        if (isVis) {
            isShowingRealTimeDataView = false
            pushDataBtn()
            if (findViewById<RealtimeDataView>(R.id.rlLayoutRealTimeDataView)?.isVisibleState == true) {
                findViewById<RealtimeDataView>(R.id.rlLayoutRealTimeDataView)
                    ?.let {
                        val animDataExit = AnimationUtils.loadAnimation(it.context, R.anim.anim_data_out)
                        animDataExit.setAnimationListener(RealtimeDataHideListener(it))
                        it.startAnimation(animDataExit)
                    }
            }
            val animExit = AnimationUtils.loadAnimation(context, R.anim.anim_right_out)
            animExit.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation) {

                }

                override fun onAnimationEnd(animation: Animation) {
                    findViewById<ConstraintLayout>(R.id.clLayoutRealTimeCtrlView)?.visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animation) {

                }
            })
            findViewById<ConstraintLayout>(R.id.clLayoutRealTimeCtrlView)?.startAnimation(animExit)
        }
        return isVis
    }

    /**
     * Clicks on the bottom container are detached, the static wifi tip flag is set so the tip is
     * treated as already shown, and the half-screen tiny window, cast and definition buttons are
     * routed through the companion handlers.
     */
    override fun init(context: Context?) {
        super.init(context)

        bottomContainer.setOnClickListener(null)

        WIFI_TIP_DIALOG_SHOWED = true

        findViewById<TextView>(R.id.tvOpenTiny)?.setOnClickListener { onTinyWindowClick(context, this, it) }
        findViewById<TextView>(R.id.tvOpenTv)?.setOnClickListener { onOpenTvClick(this, it) }
        findViewById<TextView>(R.id.tvOpenDefinition)?.setOnClickListener { onDefinitionClick(this, it) }
    }

    /**
     * Tapping a player in the lineup closes the whole real-time panel.
     */
    private fun onPlayerItemSelected(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        hideRealTimeDataViewIfNeeded()
    }

    private fun startPlayerDelay(delayMillis: Long) {
        postDelayed({ startVideo() }, delayMillis)
    }

    private fun showLoadingView(visibility: Int) {
        findViewById<ImageView>(R.id.vLoading)?.visibility = visibility
    }

    /**
     * While the real-time panel is open and the bottom bar is hidden, a tap only closes the panel
     * and does not bring the controls back.
     */
    override fun onClickUiToggle() {
        if (hideRealTimeDataViewIfNeeded() && bottomContainer?.visibility != View.VISIBLE) {
            return
        }
        super.onClickUiToggle()
    }

    /**
     * Mute state changes arrive on the main thread through EventBus and refresh the chat input
     * hint.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(userForbiddenViewBean: UserForbiddenViewBean) {
        setUserForbiddenViewBean(userForbiddenViewBean)
    }

    /**
     * onStart must be paired with onStop, which unregisters from EventBus and leaves the chat
     * group that onStart joins in full screen.
     */
    fun onStart() {
        EventBus.getDefault().register(this)
        if (screen == 1) {
            ChatImManager.enterGroup(roomId?.toString(), msgListener, false)
        }

        if (XP2PManager.isInited) {
            var code = 0
            try {
                code = XNet.resume()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            // When XP2P is initialised and XNet.resume returns 1, a fresh URL is requested,
            // provided the room is live and the view is attached.
            if (code == 1) {
                if (!noLiveisVisibility && isAttachedToWindow) {
                    refreshUrl()
                }
            }
        }
    }

    /**
     * The end of a live stream is treated like an error and goes through the same retry path.
     */
    override fun onStateAutoComplete() {
        Log.i(TAG, "onStateAutoComplete")
        retryToPlay()
    }

    override fun onStateError() {
        Log.i(TAG, "onStateError")
        retryToPlay()
    }

    override fun onStateNormal() {
        Log.i(TAG, "onStateNormal")
        super.onStateNormal()
    }

    override fun onStatePause() {
        Log.i(TAG, "onStatePause")
        super.onStatePause()
    }

    override fun onStatePlaying() {
        Log.i(TAG, "onStatePlaying")
        super.onStatePlaying()
        // Reaching the playing state clears retryCounter, so later failures start the retry
        // sequence from the first step.
        retryCounter = 0
    }

    override fun onStatePreparing() {
        Log.i(TAG, "onStatePreparing")
        super.onStatePreparing()
    }

    override fun onStatePreparingChangeUrl() {
        Log.i(TAG, "onStatePreparingChangeUrl")
        super.onStatePreparingChangeUrl()
    }

    override fun onStatePreparingPlaying() {
        Log.i(TAG, "onStatePreparingPlaying")
        super.onStatePreparingPlaying()
    }

    /**
     * Mirrors onStart: EventBus is unregistered, and the chat group is left in full screen.
     */
    fun onStop() {
        EventBus.getDefault().unregister(this)
        if (screen == 1) {
            ChatImManager.quitGroup(roomId?.toString(), msgListener)
        }
    }

    /**
     * Applies the base visibility and then the player's own overlays. The start button is always
     * passed as INVISIBLE.
     */
    override fun setAllControlsVisiblity(
        topCon: Int,
        bottomCon: Int,
        startBtn: Int,
        loadingPro: Int,
        posterImg: Int,
        bottomPro: Int,
        retryLayout: Int,
        isAnimation: Boolean?,
    ) {
        // Both flags are read from MMKV once and then cached
        if (KeyAccessChecker.prtKeyFlag == null) {
            KeyAccessChecker.prtKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                .decodeBool("is_prt_key", false)
        }
        // isDebug is true only when both flags are false. prt = false and ex = false gives true,
        // prt = false and ex = true gives false, and prt = true gives false without loading ex.
        val isDebug = if (!KeyAccessChecker.prtKeyFlag!!) {
            if (KeyAccessChecker.exKeyFlag == null) {
                KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                    .decodeBool("is_ex_key", false)
            }
            !KeyAccessChecker.exKeyFlag!!
        }
        else {
            false
        }
        // When isDebug is true, the base loading progress is hidden and the animated vLoading
        // image takes its place.
        val loadingPro2 = if (isDebug) View.INVISIBLE else loadingPro
        super.setAllControlsVisiblity(topCon, bottomCon, View.INVISIBLE, loadingPro2, posterImg, bottomPro, retryLayout, isAnimation)
        // The loading image is decoded from the app's assets only when it has no drawable yet.
        // Showing it also clears the not-live layer, since loading means a stream is coming.
        if (loadingPro == View.VISIBLE && isDebug) {
            val drawable = findViewById<ImageView>(R.id.vLoading)?.drawable
            if (drawable == null) {
                val loadingDrawable = APNGDrawable.fromAsset(findViewById<ImageView>(R.id.vLoading)?.context, "apng/ic_video_loading.png")
                findViewById<ImageView>(R.id.vLoading)?.setImageDrawable(loadingDrawable)
            }
            findViewById<ImageView>(R.id.vLoading)?.visibility = VISIBLE
            hideNotLive()
        }
        else {
            findViewById<ImageView>(R.id.vLoading)?.visibility = INVISIBLE
        }

        // While the top bar is visible, the danmaku is dimmed to half opacity.
        // onControlViewDismissed also restores full opacity.
        if (topCon == View.VISIBLE) {
            findViewById<DanmakuView>(R.id.dvDanmakuView)?.alpha = 0.5f
        }
        else {
            findViewById<DanmakuView>(R.id.dvDanmakuView)?.alpha = 1f
        }

        // Each visibility change calls hideHorseRace on the host LiveDetailActivity.
        if (jzvdContext is LiveDetailActivity) {
            (jzvdContext as LiveDetailActivity).hideHorseRace()
        }

        // In full screen with a match, the data button slides in when the bottom bar shows and out
        // when it hides. In any other case it is GONE.
        if (roomDetailBean?.hasMatch() == true && screen == 1) {
            if (bottomCon == View.VISIBLE) {
                pullDataBtn()
                showEventBar()
            }
            else {
                pushDataBtn()
            }
        }
        else {
            findViewById<RelativeLayout>(R.id.rlFullDataBtn)?.visibility = GONE
        }

        // The friend notice follows the bottom bar only for status 1 with both a link and a link
        // image, in full screen. A null roomDetailBean leaves it untouched.
        roomDetailBean?.run {
            if (status == 1 && !link_address.isNullOrBlank() && !link_address_img.isNullOrBlank() && screen == 1) {
                if (bottomCon == View.VISIBLE) {
                    pullFriendBtn()
                }
                else {
                    pushFriendBtn()
                }
            }
            else {
                findViewById<LinearLayout>(R.id.llFriendNotice)?.visibility = GONE
            }
        }

        // Hiding the bottom bar while the quantity input is open closes that input and restores
        // the bar's normal content.
        if (bottomCon == View.INVISIBLE && findViewById<LinearLayout>(R.id.llInputNumContainer)?.visibility == VISIBLE) {
            closeInputNumPanel()
        }
    }

    /**
     * The dialog is created on first use, and showDelayed is used for every show.
     */
    fun showLoading() {
        if (!this::loadingDialog.isInitialized) {
            loadingDialog = LoadingDialog(context)
        }
        loadingDialog.showDelayed()
    }

    /**
     * Each entry into full screen runs the one-time bar and danmaku setup, switches the top and
     * bottom layouts, and restores the barrage choice from ivBarrageState.
     */
    override fun setScreenFullscreen() {
        super.setScreenFullscreen()
        initTopAndBottomBarIfNeeded()
        findViewById<ConstraintLayout>(R.id.layout_top_half)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.layout_top_full)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.layout_bottom_half)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.clFullScreenBottomBar)?.visibility = View.VISIBLE
        fullscreenButton.setImageResource(R.drawable.jz_shrink)

        if (findViewById<ImageView>(R.id.ivBarrageState)?.isSelected == true) {
            hideBarrage()
        }
        else {
            showBarrage()
        }

        // The chat group is joined on every entry into full screen. setScreenNormal leaves it.
        ChatImManager.enterGroup(roomId?.toString(), msgListener, false)

        if (roomDetailBean?.hasMatch() == true && bottomContainer.visibility == VISIBLE) {
            findViewById<RelativeLayout>(R.id.rlFullDataBtn)?.visibility = VISIBLE
            val parser = SVGAParser(context)
            // The animation file is decoded on a new thread each time full screen opens with a
            // match and visible bottom bar. loadFullDataSvga posts the result back to the view.
            Thread { loadFullDataSvga(parser) }.start()
        }
        else {
            findViewById<RelativeLayout>(R.id.rlFullDataBtn)?.visibility = GONE
        }

        // For status 1 with a link and an image, the notice shows the image. Its description is
        // shown only when non-blank, and tapping the image opens the link.
        roomDetailBean?.run {
            if (status == 1 && !link_address.isNullOrBlank() && !link_address_img.isNullOrBlank()) {
                findViewById<LinearLayout>(R.id.llFriendNotice)?.visibility = VISIBLE

                if (!link_address_desc.isNullOrBlank()) {
                    findViewById<TextView>(R.id.tvFriendDesc)?.text = link_address_desc
                }
                findViewById<SimpleDraweeView>(R.id.sdvAddFriend)?.setImageURI(link_address_img)
                findViewById<SimpleDraweeView>(R.id.sdvAddFriend)?.setOnClickListener {
                    openLinkAddress(this@run)
                }
            }
            else {
                findViewById<LinearLayout>(R.id.llFriendNotice)?.visibility = GONE
            }
        }

        if (!roomDetailBean?.marquee.isNullOrBlank()) {
            findViewById<MarqueeTextView>(R.id.tvAdFullMarquee)?.visibility = VISIBLE
            // The marquee text is prefixed with a space.
            findViewById<MarqueeTextView>(R.id.tvAdFullMarquee)?.text = " ${roomDetailBean?.marquee}"
        }
        else {
            findViewById<MarqueeTextView>(R.id.tvAdFullMarquee)?.visibility = GONE
        }
    }

    /**
     * Removes the keyboard layout listener. Without this, the bottom bar's observer keeps a
     * reference to this player.
     */
    fun release() {
        onGlobalLayoutListener?.let {
            findViewById<LinearLayout>(R.id.layout_bottom)?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
        }
    }

    /**
     * Reverses full screen: the half-screen layouts return, the barrage overlays are hidden, the
     * chat group is left, and any open popup, real-time panel, data button, friend notice and
     * marquee are closed.
     */
    override fun setScreenNormal() {
        super.setScreenNormal()
        backButton?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.layout_bottom_half)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.clFullScreenBottomBar)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.layout_top_half)?.visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.layout_top_full)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.llMain)?.visibility = View.GONE
        fullscreenButton.setImageResource(2131624009)
        hideBarrage()

        ChatImManager.quitGroup(roomId?.toString(), msgListener)
        definitionSelectionPopWindow?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        hideRealTimeDataViewIfNeeded()
        findViewById<RelativeLayout>(R.id.rlFullDataBtn)?.visibility = GONE
        findViewById<LinearLayout>(R.id.llFriendNotice)?.visibility = GONE
        findViewById<MarqueeTextView>(R.id.tvAdFullMarquee)?.visibility = GONE
    }

    /**
     * Runs once until hideNotLive: the not-live stub is inflated, the anchor's avatar and name are
     * shown, the host activity is notified, and the video controls are hidden.
     */
    fun showNotLive() {
        if (this.noLiveisVisibility) return
        Log.i(TAG, "showNotLive")
        findViewById<ViewStub>(R.id.vsNotLive)?.inflate()
        this.noLiveisVisibility = true
        findViewById<ConstraintLayout>(R.id.clNotLiveView)?.visibility = View.VISIBLE
        findViewById<SimpleDraweeView>(R.id.sdvUserAvatarNotLive)?.setImageURI(roomDetailBean?.anchor?.user_img)
        findViewById<TextView>(R.id.tvUserNameNoLive)?.text = roomDetailBean?.anchor?.nickname
        val liveActivity = jzvdContext
        if (liveActivity is LiveDetailActivity) {
            liveActivity.onNotLiveShown()
            findViewById<TextView>(R.id.tvFollowAnchor)?.setOnClickListener(liveActivity)
        }
        fullscreenButton?.visibility = View.INVISIBLE
        findViewById<FrameLayout>(R.id.surface_container)?.visibility = View.INVISIBLE
        findViewById<DanmakuView>(R.id.dvDanmakuView)?.visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.poster)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvOpenTvFull)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvOpenTv)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvOpenTiny)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvOpenDefinition)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvOpenDefinitionFull)?.visibility = View.INVISIBLE
        // Both bars are shown and the other controls hidden. This call goes through this class's
        // override, so the match and friend buttons are updated too.
        setAllControlsVisiblity(
            View.VISIBLE,
            View.VISIBLE,
            View.INVISIBLE,
            View.INVISIBLE,
            View.INVISIBLE,
            View.INVISIBLE,
            View.INVISIBLE
        )
        hideRealTimeDataViewIfNeeded()
        findViewById<LinearLayout>(R.id.llFriendNotice)?.visibility = View.GONE
        // Playback of all players is released, so no further state callbacks trigger retries.
        Jzvd.releaseAllVideos()
        // In screen 2, the whole player becomes a tap target for the room page.
        if (screen == 2) {
            setOnClickListener { onNotLiveClick(it) }
        }
    }

    override fun showTvDialog() {
        if (!isAttachedToWindow) return
        try {
            // Casting prefers the unproxied URL saved by changeDefinition and falls back to the
            // data source's current URL. Any failure, including a host that is not a BaseActivity,
            // is only printed.
            val castScreenDialog = CastScreenDialog.newInstance(roomId, originalPlayUrl ?: jzDataSource.currentUrl.toString())
            castScreenDialog.show((jzvdContext as BaseActivity).supportFragmentManager, "tv_fragment")
            StatService.onEvent(context, "Screen", "投屏")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.jq_player_view
    }

    /**
     * Any pending timer is cancelled before a new one is scheduled, so repeated calls push the
     * dismissal back to 4000 ms after the latest call.
     */
    override fun startDismissControlViewTimer() {
        cancelDismissControlViewTimer()
        DISMISS_CONTROL_VIEW_TIMER = Timer()
        mDismissControlViewTimerTask = DismissControlViewTimerTask()
        DISMISS_CONTROL_VIEW_TIMER.schedule(mDismissControlViewTimerTask, 4000)
    }

    /**
     * Unregistering the wifi listener can throw, for example when it was never registered. Such
     * exceptions are printed and ignored.
     */
    override fun unregisterWifiListener(context: Context?) {
        try {
            super.unregisterWifiListener(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 更新播放 start 播放按钮展示状态
     */
    override fun updateStartImage() {
        // After the base update, the start button is hidden in every state except 7.
        super.updateStartImage()
        if (state != 7) {
            startButton.visibility = INVISIBLE
        }
    }

    /**
     * Shows an emoji as an image danmaku. Nothing is added when the danmaku view is not ready or
     * the emoji has no image URL.
     */
    private fun addDanmaku(bean: EmojiBean, isAdd: Boolean) {
        if (danmakuContext == null || findViewById<DanmakuView>(R.id.dvDanmakuView) == null || mParser == null) return
        val dimension =
            context.resources.getDimension(R.dimen.danmu_image_size).toInt()
        val url = bean.imageUrl
        // The callback runs on the shared decode executor and posts the danmaku work to the view.
        // The danmaku's time is taken when the posted block runs, not when the request starts.
        val danmakuImageCallback: (Drawable) -> Unit = { drawable ->
            post {
                val danmaku: BaseDanmaku =
                    danmakuContext!!.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
                        ?: return@post
                val size =
                    context.resources.getDimension(R.dimen.danmu_image_size).toInt()
                drawable.setBounds(0, 0, size, size)
                danmaku.text = createSpannable(drawable)
                danmaku.padding = 5
                danmaku.priority = if (isAdd) 1.toByte() else 0.toByte()
                danmaku.isLive = false
                // The time is set 1200 ms ahead of the danmaku view's clock, matching the text
                // overload. This requires the view to still exist when the image arrives.
                danmaku.time = findViewById<DanmakuView>(R.id.dvDanmakuView)?.currentTime!! + 1200
                if (isAdd) {
                    danmaku.borderColor = Color.WHITE
                    danmaku.textShadowColor = Color.BLACK
                }
                findViewById<DanmakuView>(R.id.dvDanmakuView)?.addDanmaku(danmaku)
            }
        }
        // The encoded image is fetched through the Fresco pipeline and decoded by
        // BitmapDataSubscriber at danmu_image_size on both axes.
        if (url != null) {
            // Fetch the decoded emoji image and hand it to the callback as a drawable
            val uri = Uri.parse(url)
            val imagePipeline = ImagePipelineFactory.getInstance().imagePipeline
            val request = ImageRequestBuilder.newBuilderWithSource(uri).build()
            // All calls share one single-thread executor for the decode callback.
            imagePipeline.fetchEncodedImage(request, context).subscribe(
                BitmapDataSubscriber(dimension, dimension, context, danmakuImageCallback),
                EMOJI_DECODE_EXECUTOR
            )
        }
    }

    /**
     * Attached to a red packet danmaku so that click handling can identify it. logId holds the
     * packet's redEnvelopesId, and the other fields come from the notification.
     */
    data class RedPacketTag(val logId: Long, val type: Int?, val title: String?, val userName: String?)

}
