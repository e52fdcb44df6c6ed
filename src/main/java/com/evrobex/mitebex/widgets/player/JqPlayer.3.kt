/*
 * Builds the fullscreen top and bottom control bars of the live player the first time they are
 * needed, then sets up the danmaku view once. Each bar comes from a ViewStub. Once inflated, the
 * stub leaves the hierarchy, so later calls skip that block. Its views are filled from
 * roomDetailBean and the hosting LiveDetailActivity, and its controls hand off to the player's
 * panel, keyboard, report and share helpers or post EventBus events. A global layout listener
 * tracks whether the soft keyboard is open and moves the bottom bar above it in fullscreen. The
 * danmaku setup is guarded by danmakuContext being null, so it runs once per player.
 */
package com.evrobex.mitebex.widgets.player

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.DanmakuCacheStufferProxy
import app.live.util.SettingsCache
import app.live.util.SpamGuard
import app.live.util.UserSession
import cn.jzvd.Jzvd
import com.baidu.mobstat.StatService
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.luck.picture.lib.tools.ScreenUtils
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.model.LiveDetailRequestLoginEvent
import com.evrobex.mitebex.model.RoomDetailBean
import com.evrobex.mitebex.model.SendMyChatMesEvent
import com.evrobex.mitebex.model.UserForbiddenViewBean
import master.flame.danmaku.controller.DrawHandler
import org.greenrobot.eventbus.EventBus
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.DanmakuTimer
import master.flame.danmaku.danmaku.model.IDisplayer
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.ui.widget.DanmakuView

// Top and bottom bar setup of JqPlayer, its click and focus handlers, and the danmaku setup.
// Uses these members declared elsewhere in the class:
//   private fun addDanmaku(text: CharSequence, border: Boolean): BaseDanmaku
//   private fun callReport()
//   private fun callShare()
//   private fun closeEmojiPanel()
//   private fun closeGiftPanel()
//   private fun closeInputNumPanel()
//   private fun dismissKeyboard()
//   private fun openEmojiPanel()
//   private fun setUserForbiddenViewBean(value: UserForbiddenViewBean)
//   private fun showEventBar()
//   fun clickBack()
@Suppress("DEPRECATED_IDENTITY_EQUALS", "IMPLICIT_NOTHING_TO_AS", "ReplaceGetOrSet", "UNCHECKED_CAST")
class JqPlayer : BasePlayer {

    val TAG = "JqPlayer"
    /**
     * Read as a string when a chat message is posted; a null id is sent as null.
     */
    var roomId: Long? = null
    /**
     * Fills the top bar title, anchor name and heat, and its matchType decides whether the event
     * info strip is inflated.
     */
    var roomDetailBean: RoomDetailBean? = null
    var danmakuContext: DanmakuContext? = null
    var mParser: BaseDanmakuParser? = null
    /**
     * Bottom of the input bar's frame, recorded on the first layout pass; null means the baseline
     * has not been taken yet.
     */
    var inputDialogBottom: Int? = null
    /**
     * The bottom bar's y at the time inputDialogBottom was recorded, used as the resting position
     * when moving the bar.
     */
    var inputDialogY: Float? = null
    /**
     * Keyboard state kept between layout passes so the open and closed branches only fire on a
     * change.
     */
    var isKeyboardOpened = false
    var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * If set before the bars exist, it is applied again after the bottom bar is inflated.
     */
    var userForbiddenViewBean: UserForbiddenViewBean? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object

    /**
     * 初始化顶部和底部控制栏
     */
    private fun initTopAndBottomBarIfNeeded() {
        // 使用 ViewStub 按需加载全屏控制栏
        val vsTop = findViewById<ViewStub>(R.id.viewStubFullScreenTop)
        // After inflate() the stub replaces itself with its layout, so on a later call
        // findViewById returns null and this block does not run twice.
        if (vsTop != null) {
            vsTop.inflate()

            roomDetailBean?.let { roomDetailBean ->

                findViewById<TextView>(R.id.tvUserNameFull)?.let {
                    it.text = roomDetailBean.anchor?.nickname
                }
                findViewById<TextView>(R.id.tvHotNumFull)?.let {
                    // Heat under 10000 is shown as is, for example 9999 gives "9999". Larger
                    // values are shown in units of ten thousand with one decimal, so 12345 gives
                    // 1.2345, shown as "1.2万". Null or negative heat shows "0".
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
            // Follow state is only mirrored when the player sits in a LiveDetailActivity, which
            // also receives the fullscreen follow button's clicks.
            val liveDetailActivity = jzvdContext as? LiveDetailActivity
            liveDetailActivity?.let {
                findViewById<TextView>(R.id.tvTopFollowAnchor)?.setOnClickListener(liveDetailActivity)

                val tvWindowFollowAnchor =
                    liveDetailActivity.findViewById<TextView>(R.id.tvFollowAnchor)
                // Copies the selection of the activity's own follow button, so both buttons show
                // the same followed or not followed state and text.
                findViewById<TextView>(R.id.tvTopFollowAnchor)?.isSelected = tvWindowFollowAnchor?.isSelected ?: false
                if (tvWindowFollowAnchor?.isSelected == true) {
                    findViewById<TextView>(R.id.tvTopFollowAnchor)?.text =
                        resources.getString(R.string.txt_followed)
                } else {
                    findViewById<TextView>(R.id.tvTopFollowAnchor)?.text =
                        resources.getString(R.string.txt_no_follow)
                }
            }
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
        if (vsBottom != null) {
            vsBottom.inflate()

            // Mirrors the text and visibility of the windowed definition button; if that button is
            // not found, the fullscreen one is hidden.
            findViewById<TextView>(R.id.tvOpenDefinitionFull)?.let {
                it.text = findViewById<TextView>(R.id.tvOpenDefinition)?.text
                it.visibility =
                    findViewById<TextView>(R.id.tvOpenDefinition)?.visibility ?: View.GONE
            }

            findViewById<AppCompatEditText>(R.id.acetInputFull)?.onFocusChangeListener =
                View.OnFocusChangeListener { view: View?, hasFocus: Boolean ->
                    if (hasFocus) {
                        // A user without info triggers a login request, posted only when the
                        // context is an Activity. Jzvd.backPress() is then called either way.
                        if (!UserSession.getInstance().hasUserInfo()) {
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
                        // Runs on every focus gain, logged in or not, so the emoji and gift panels
                        // never stay open beside the keyboard.
                        closeEmojiPanel()
                        closeGiftPanel()
                        StatService.onEvent(context, "ChatBox", "点全屏聊天框")
                    }

                }

            // Returns true for every action, so the editor consumes even non-send actions.
            findViewById<AppCompatEditText>(R.id.acetInputFull)?.setOnEditorActionListener { view, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // An empty message does nothing. A non-empty one clears the field and hides
                    // the keyboard before any login or send check.
                    val msg = view?.text.toString()
                    if (!TextUtils.isEmpty(msg)) {
                        view?.text = ""
                        dismissKeyboard()
                        try {
                            if (UserSession.getInstance().userInfo != null) {
                                // Only a message that SpamGuard accepts is shown locally and
                                // posted; a rejected one is dropped after the field has been
                                // cleared.
                                if (SpamGuard.canSend(msg)) {

                                    // 立即在弹幕区域显示自己的消息
                                    addDanmaku(msg, true)

                                    // The message is shown at once as the user's own bordered
                                    // danmaku, then posted for sending with the room id as a
                                    // string.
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
                            // Any exception from the login, spam or send steps is printed and the
                            // input stays cleared.
                            e.printStackTrace()
                        }
                    }
                }
                true
            }

            findViewById<ImageView>(R.id.ivOpenEmoji)?.setOnClickListener {
                val emojiLayout = findViewById<RecyclerView>(R.id.rvEmojiLayout)
                // Tapping while the emoji panel is visible only hides the keyboard. Otherwise the
                // emoji panel opens and the gift panel closes.
                if (emojiLayout != null && emojiLayout.visibility == VISIBLE)
                    dismissKeyboard()
                else {
                    openEmojiPanel()
                    closeGiftPanel()
                }
            }

            // Runs on each layout of the bottom bar. It compares the root height with the visible
            // window frame to detect the keyboard and, once a baseline exists, moves the bar in
            // fullscreen.
            onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                val rect = Rect()
                //android.graphics.Rect 矩形
                //计算底层布局的高度
                val rll = findViewById<LinearLayout>(R.id.layout_bottom)
                rll?.getWindowVisibleDisplayFrame(rect)
                // Example: root height 2340 and a visible frame from 0 to 1500 give 840 hidden
                // pixels. Above the screen_height_dp_200 dimension this counts as keyboard open;
                // dropping below it again counts as closed and closes the number input panel. A
                // value equal to the threshold changes nothing.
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
                // The first pass only records the baseline. When the frame bottom is in the upper
                // half of the screen, the bar's own bottom is used, falling back to the frame
                // bottom.
                if (null == inputDialogBottom) {
                    inputDialogBottom =
                        if (rect.bottom < ScreenUtils.getScreenHeight(context) / 2) {
                            rll?.bottom ?: rect.bottom
                        } else {
                            rect.bottom
                        }
                    inputDialogY = rll?.y
                } else if (screen == SCREEN_FULLSCREEN) {
                    var rvHeihgt = 0
                    // Example: inputDialogY 1000, inputDialogBottom 1080 and a frame bottom of 600
                    // with the keyboard open give 1000 - 1080 + 600 = 520, lifting the bar by 480.
                    // A visible emoji panel subtracts the screen_height_dp_260 dimension as well,
                    // and a visible gift container subtracts screen_height_dp_150; the emoji panel
                    // is checked first.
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
            // The listener is kept in a field so the same instance can be referred to after
            // registration.
            rootMain?.viewTreeObserver?.addOnGlobalLayoutListener(onGlobalLayoutListener)

            //刷新按钮点击事件
            val ivRefreshBtn = findViewById<ImageView>(R.id.ivRefreshBtn)
            // Restarts playback with a delay argument of 500 and shows the loading view at once.
            ivRefreshBtn?.setOnClickListener {

                startPlayerDelay(500)
                showLoadingView(View.VISIBLE)

            }
            // When isPlayPortraitButton is off, taps always post. Otherwise they post only when
            // the stored MMKV_KEY_PLAY_PORTRAIT_BUTTON flag is false, with true as the default.
            // The event carries the inverse of the button's current selection; this listener does
            // not change the selection itself.
            findViewById<ImageView>(R.id.ivBarrageState)?.setOnClickListener {
                //判断是否开启弹幕
                val show = if (!SettingsCache.isPlayPortraitButton) true else !SettingsCache.getBoolean(
                    MMKV_KEY_PLAY_PORTRAIT_BUTTON,
                    true
                )
                if (show) {
                    val barrageSwitchEvent =
                        BarrageSwitchEvent(!it.isSelected, true)
                    EventBus.getDefault().post(barrageSwitchEvent)
                }
            }

            // An empty click listener makes the bar clickable, so taps on it are consumed instead
            // of reaching the views underneath.
            findViewById<ConstraintLayout>(R.id.clFullScreenBottomBar)?.setOnClickListener {

            }
            //选择清晰度
            findViewById<TextView>(R.id.tvOpenDefinitionFull)?.setOnClickListener {
                // Passes the activity's windowed definition button as well, which is null when the
                // host is not a LiveDetailActivity.
                openDefinition(it, (jzvdContext as? LiveDetailActivity)?.tvOpenDefinition)
            }

            findViewById<ImageView>(R.id.ivPushGiftFull)?.setOnClickListener {
                openGiftPanel()
            }

            val ivPushGiftFull = findViewById<ImageView>(R.id.ivPushGiftFull)
            // Loads an animated PNG from assets for the gift button.
            val cover = APNGDrawable.fromAsset(ivPushGiftFull?.context, "apng/ic_gift.png")
            ivPushGiftFull?.setImageDrawable(cover)

            findViewById<RelativeLayout>(R.id.rlFullDataBtn)?.setOnClickListener {
                showEventBar()
            }

            //隐藏打赏礼物
            if (SettingsCache.isExKey == null) {
                // Each flag is read from storage once and cached in SettingsCache; null means it
                // has not been loaded yet.
                SettingsCache.isExKey = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                    .decodeBool("is_ex_key", false)
            }
            // The gift button is hidden when either is_ex_key or is_prt_key is true; is_prt_key is
            // only read when is_ex_key is false.
            var hideGift = SettingsCache.isExKey!!
            if (!hideGift) {
                if (SettingsCache.isPrtKey == null) {
                    SettingsCache.isPrtKey = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                        .decodeBool("is_prt_key", false)
                }
                hideGift = SettingsCache.isPrtKey!!
            }
            if (hideGift)
                findViewById<ImageView>(R.id.ivPushGiftFull)?.visibility = View.GONE

            //隐藏聊天入口
            if (SettingsCache.isPrtKey == null) {
                // This second load is needed when is_ex_key was true, because the gift check then
                // skipped reading is_prt_key.
                SettingsCache.isPrtKey = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                    .decodeBool("is_prt_key", false)
            }
            // INVISIBLE rather than GONE keeps the input, emoji and barrage buttons' space in the
            // layout.
            if (SettingsCache.isPrtKey!!) {
                findViewById<AppCompatEditText>(R.id.acetInputFull)?.visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivOpenEmoji)?.visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.ivBarrageState)?.visibility =
                    View.INVISIBLE
            }

            // Applied only now because the views it changes exist only after the bottom stub is
            // inflated.
            userForbiddenViewBean?.let {
                setUserForbiddenViewBean(it)
            }

            // A match type of 1 inflates the event info stub and shows the bar. The stub lookup
            // returns null after the first inflate, so this runs at most once.
            if (roomDetailBean?.matchType == 1) {
                findViewById<ViewStub>(R.id.vsFullEventInfo)?.let { stub ->
                    stub.inflate()
                    // 显示事件信息条
                    showEventBar()
                }
            }

        }

        // Styling uses a stroked font sized from screen_height_dp_170 and a 1.2 scroll speed
        // factor. Right-to-left scrolling danmaku are capped at 4 lines, and overlap prevention is
        // set for both scrolling and top-fixed types. A failure while styling is only printed.
        if (danmakuContext == null) {
            danmakuContext = DanmakuContext.create()
            // 设置最大显示行数
            val maxLinesPair = HashMap<Int, Int>()

            maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 4

            // 设置是否禁止重叠
            val overlappingEnablePair = HashMap<Int, Boolean>()

            overlappingEnablePair[BaseDanmaku.TYPE_SCROLL_RL] = true

            overlappingEnablePair[BaseDanmaku.TYPE_FIX_TOP] = true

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

            // The callback is set before prepare(), so prepared() is already registered and starts
            // the view as soon as parsing finishes; the other callbacks are left empty.
            findViewById<DanmakuView>(R.id.dvDanmakuView)?.setCallback(object : DrawHandler.Callback {
                override fun drawingFinished() {

                }

                override fun updateTimer(timer: DanmakuTimer?) {
                }

                override fun prepared() {
                    findViewById<DanmakuView>(R.id.dvDanmakuView)?.start()
                }

                override fun danmakuShown(danmaku: BaseDanmaku?) {

                }

            })
            // The parser is kept in mParser and handed to prepare() together with danmakuContext.
            mParser = DanmakuParser()
            findViewById<DanmakuView>(R.id.dvDanmakuView)?.prepare(mParser, danmakuContext)
            findViewById<DanmakuView>(R.id.dvDanmakuView)?.showFPS(false)
            findViewById<DanmakuView>(R.id.dvDanmakuView)?.enableDanmakuDrawingCache(true)
        }
    }

}
