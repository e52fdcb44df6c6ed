package com.evrobex.mitebex.widgets.player

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.base.activity.BaseLiveActivity
import app.live.adapter.EmojiAdapter
import app.live.adapter.GiftAdapter
import app.ui.dialog.RoomSourcePopup
import app.live.util.LiveApi
import app.live.util.EmojiCache
import app.live.util.ItemSpacingDecoration
import app.live.util.ResultCallback
import app.live.util.KeyAccessChecker
import app.live.util.TextLinkUtils
import app.live.util.UserSession
import app.live.util.XP2PManager
import cn.jzvd.JZDataSource
import com.baidu.mobstat.StatService
import com.lzy.okgo.cache.CacheMode
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveRoomReportActivity
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.dialog.LoadingDialog
import com.evrobex.mitebex.dialog.ShareDialogFragment
import com.evrobex.mitebex.dialog.ShareMatchDialogFragment
import com.evrobex.mitebex.model.LiveDetailRequestLoginEvent
import com.evrobex.mitebex.model.PlayUrlResult
import com.evrobex.mitebex.model.RoomDetailBean
import com.evrobex.mitebex.model.UserForbiddenViewBean
import com.evrobex.mitebex.utils.DomainManager
import com.evrobex.mitebex.widgets.FullGiftCellView
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.ui.widget.DanmakuView
import org.greenrobot.eventbus.EventBus
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser

internal class JqPlayer : BasePlayer {

    var inputDialogY: Float? = null
    var inputDialogBottom: Int? = null
    var currentFriendBtnState: Int = 0
    val msgListener: RoomMessageListener
    var noLiveisVisibility = false
    var userForbiddenViewBean: UserForbiddenViewBean? = null
    var currentDataBtnState: Int = 0
    var isShowingRealTimeDataView = false
    val fullCellHolder: List<FullGiftCellView>
    var giftItemAdapter: GiftAdapter? = null
    val TAG: String
    var danmakuContext: DanmakuContext? = null
    var mParser: BaseDanmakuParser? = null
    var retryCounter = 0
    var isKeyboardOpened = false
    var definitionSelectionPopWindow: RoomSourcePopup? = null
    var originalPlayUrl: String? = null
    var ballInfoBean: BallInfoBean? = null
    private var roomDetailBean: RoomDetailBean? = null
    var roomId: Long? = null
    var loadingDialog: LoadingDialog? = null
    private var onStateChangeListener: EmptyHolder? = null
    private var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(
        context,
        attrs
    ) {
    }

    internal class EmptyHolder

    private fun addDanmaku(text: CharSequence?, self: Boolean): BaseDanmaku? {
        // Returns null until the danmaku context, view and parser all exist, so calls made before
        // setup are dropped.
        if (danmakuContext == null || findViewById<View>(R.id.dvDanmakuView) as DanmakuView? == null || mParser == null) {
            return null
        }
        val danmaku = danmakuContext!!.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
            ?: return null
        danmaku.text = text
        danmaku.padding = 5
        // The user's own messages get priority 1 and a white border with a black shadow, to stand
        // out from others at priority 0.
        danmaku.priority = if (self) 1.toByte() else 0.toByte()
        danmaku.isLive = false
        // Scheduled 1200 ms past the view's current danmaku clock, so it enters just after what is
        // already showing.
        danmaku.setTime((findViewById<View>(R.id.dvDanmakuView) as DanmakuView?)!!.currentTime + 1200)
        // The parser's displayer density is preferred. Screen density is used only when it has
        // none.
        val displayer = mParser?.g
        val density = if (displayer != null) {
            displayer.density
        } else {
            context.resources.displayMetrics.density
        }
        // Text size scales with density minus 0.6. At density 3.0 this gives 25 * 2.4 = 60.
        danmaku.textSize = 25 * (density - 0.6f)
        danmaku.textColor = Color.WHITE
        danmaku.textShadowColor = Color.WHITE
        if (self) {
            danmaku.borderColor = Color.WHITE
            danmaku.textShadowColor = Color.BLACK
        }
        (findViewById<View>(R.id.dvDanmakuView) as DanmakuView?)?.addDanmaku(danmaku)
        return danmaku
    }

    private fun callDefinitionSelection() {
        roomDetailBean?.let { bean ->
            val sourceTypeList = bean.source_type
            sourceTypeList?.let {
                if (it.isNotEmpty()) {
                    // Leaves at most one source selected. Entries before the first selected one
                    // turn null into false, and every entry after it is cleared. If none was
                    // selected, the first one is selected.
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
                // Runs even when the source list is empty. The popup then opens with no entries.
                dissmissControlView() // hide it
                roomId?.let {
                    // Any popup already open is dismissed before it is replaced, so only one is
                    // ever on screen.
                    definitionSelectionPopWindow?.dismiss()
                    definitionSelectionPopWindow = RoomSourcePopup(context,
                        it,
                        height,
                        sourceTypeList
                    ) { position -> // callback when user select one
                        changeDefinition(position)
                        StatService.onEvent(context, "VideoSource", "视频源")
                    }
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

    private fun callReport() {
        val userSession = UserSession.nullInstance
        // A report needs a logged-in user. Otherwise a LiveDetailRequestLoginEvent is posted
        // instead of opening the report screen.
        if (userSession.instance2.hasUserInfo()) {
            val intent = Intent(context, LiveRoomReportActivity::class.java)
            intent.putExtra("room_id_param", roomId)
            context.startActivity(intent)
        } else {
            EventBus.getDefault().post(LiveDetailRequestLoginEvent())
        }
    }

    private fun callShare() {
        val roomDetailInfo = roomDetailBean
        if (roomDetailInfo != null && context is BaseLiveActivity) {
            // Share flags are read once from the encrypted store and cached afterwards
            if (KeyAccessChecker.prtKeyFlag == null) {
                KeyAccessChecker.prtKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "MMKV_CRYPT_KEY")
                    .decodeBool("is_prt_key", false)
            }
            val isJustCoverShare = KeyAccessChecker.prtKeyFlag!!
            if (!isJustCoverShare && KeyAccessChecker.exKeyFlag == null) {
                KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "MMKV_CRYPT_KEY")
                    .decodeBool("is_ex_key", false)
            }
            // The match-card share is used only when both flags are false. Otherwise the plain
            // link share is shown.
            if (!isJustCoverShare && !KeyAccessChecker.exKeyFlag!!) {
                // Leaves full screen first when screen is 1.
                if (screen == 1) {
                    gotoNormalScreen()
                }
                val anchorUser = roomDetailInfo.anchor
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
                    (jzvdContext as BaseLiveActivity).supportFragmentManager,
                    "share_fragment"
                )
            } else {
                val shareBean = ShareDialogFragment.ShareBean()
                // The link is built as the H5 base URL, then "/live/", then the room id.
                shareBean.targetUrl =
                    DomainManager.instance.h5WebUrl + "/live/" + roomDetailInfo.room_id
                shareBean.title = roomDetailInfo.title
                val anchor: RoomDetailBean.Anchor? = roomDetailInfo.anchor
                // Without an anchor the summary falls back to the room title and no image is set.
                shareBean.summary = if(anchor==null){
                    roomDetailInfo.title
                }else{"${anchor.nickname}直播间_${anchor.nickname}直播解说_${context?.getString(com.tencent.jg.R.string.app_name)}"}
                shareBean.imageUrl = if(anchor!=null) anchor.user_img else null
                val shareDialog =
                    ShareDialogFragment.Companion.newInstance(
                        shareBean
                    )
                shareDialog.show(
                    (jzvdContext as BaseLiveActivity).supportFragmentManager,
                    "share_fragment"
                )
            }
            // The share event is logged for both share paths, but only when room details exist and
            // the context is a BaseLiveActivity.
            StatService.onEvent(context, "LiveShare", "播放分享")
        }
    }

    private fun changeDefinition(position: Int?) {
        Log.i(TAG, "changeDefinition position=$position")
        var code: String? = null
        val sourceType: List<RoomDetailBean.SourceType>? = roomDetailBean?.source_type
        if (position != null && sourceType != null && sourceType.isNotEmpty()) {
            // The code lookup wraps the index, so position 5 with 3 sources reads index 2.
            val type = sourceType[position % sourceType.size]
            code = type.code
            Log.i(TAG, "changeDefinition code=$code name=${type.name}")
        }
        roomId?.let { roomId ->
            val apiRequester = LiveApi.instance
            val callback = object : ResultCallback<PlayUrlResult>(
                PlayUrlResult::class.java
            ) {
                override fun showErrorToast(code: Int?, msg: String?) {
                    Log.i(TAG, "getPlayUrl onError")
                    super.showErrorToast(code, msg)
                    // On failure the current data source is reloaded at the same playback
                    // position, so playback resumes instead of stopping.
                    changeUrl(jzDataSource, currentPositionWhenPlaying)
                }

                override fun handleData(retData: PlayUrlResult) {
                    Log.i(TAG, "getPlayUrl onSuccess")
                    var url = TextLinkUtils.linkify(retData.data?.url)
                    // Stores the linkified URL before any proxy rewrite.
                    originalPlayUrl = url
                    // The URL goes through the P2P proxy unless the server marks it as an external
                    // link.
                    if(retData.data?.externalLinks != true) {
                        url = XP2PManager.instance.toProxyUrl(url)
                    }
                    // An empty URL keeps the previous URL map, so changeUrl below just reloads the
                    // old stream.
                    if (!TextUtils.isEmpty(url)) {
                        jzDataSource?.urlsMap?.clear()
                        jzDataSource?.urlsMap?.put(JZDataSource.URL_KEY_DEFAULT, url)
                        jzDataSource?.currentUrlIndex = 0
                    }

                    changeUrl(jzDataSource, currentPositionWhenPlaying)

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
            val params = LinkedHashMap<String, Any>()
            params["roomId"] = roomId
            // With no position or no sources, streamSharpness is left out and only roomId and the
            // protocol are sent.
            if (code != null) {
                params["streamSharpness"] = code
            }
            params["protocolType"] = "flv"
            apiRequester.addCommonParams(params)
            // NO_CACHE asks for a fresh play URL on every switch rather than reusing a stored
            // response.
            apiRequester.requestCached(context, "live-api/v1.5.9/room/getPlayUrl", params, CacheMode.NO_CACHE, callback)
        }
    }

    private fun closeEmojiPanel() {
        // Logs and hides only when the panel is visible, so repeated calls do nothing.
        if (findViewById<View>(R.id.rvEmojiLayout) as RecyclerView? != null && (findViewById<View>(R.id.rvEmojiLayout) as RecyclerView?)!!.visibility == VISIBLE) {
            Log.i(TAG, "closeEmojiPanel")
            (findViewById<View>(R.id.rvEmojiLayout) as RecyclerView?)?.visibility = GONE
        }
    }

    private fun closeGiftPanel() {
        (findViewById<View>(R.id.llFullGiftContainer) as LinearLayout?)?.visibility = GONE
    }

    private fun closeInputNumPanel() {
        // Closing the number input restores the full-screen bottom bar content and its background.
        if (findViewById<View>(R.id.llInputNumContainer) as LinearLayout? != null && (findViewById<View>(R.id.llInputNumContainer) as LinearLayout?)!!.visibility == VISIBLE) {
            Log.i(TAG, "closeInputNumPanel")
            (findViewById<View>(R.id.llInputNumContainer) as LinearLayout?)?.visibility = GONE
            (findViewById<View>(R.id.clFullScreenBottomBarContent) as ConstraintLayout?)?.visibility = VISIBLE
            (findViewById<View>(R.id.layout_bottom) as LinearLayout?)
                ?.setBackgroundResource(R.drawable.jiaqiu_full_screen_bottom_bar_bg)
        }
    }

    private fun createEmojiAdapter(): EmojiAdapter {
        val emojiSize = context.resources.getDimension(R.dimen.dp24)
        val emojiTextSize = context.resources.getDimension(R.dimen.dp16)
        val dp15 = context.resources.getDimension(R.dimen.dp15)
        // Column count fitted to the view width, kept between 4 and 8
        val columnCount: Int =
            ((this.width - 2 * emojiSize) / (emojiTextSize + dp15)).toInt().run {
                if (this < 4) 4 else if (this > 8) 8 else this
            }
        val emojiAdapter = EmojiAdapter(-1)
        val emojis = EmojiCache.getAllEmoji()
        emojiAdapter.F(emojis)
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
        // Tapping an emoji replaces the whole input text with it and moves the cursor to the end.
        emojiAdapter.setOnItemClickListener { adapter, view, position ->
            val emoji = adapter.getItem(position) as String?
            emoji?.let {
                StatService.onEvent(context, "EmojiSend", "发送")
                (findViewById<View>(R.id.etInputText) as EditText?)!!.setText(it)
                (findViewById<View>(R.id.etInputText) as EditText?)!!.setSelection(
                    (findViewById<View>(
                        R.id.etInputText
                    ) as EditText?)!!.text.length
                )
            }
        }
        return emojiAdapter
    }

}
