/*
 * Extends BasePlayer into a live-room video view that loads its own layout, swaps in a "not live"
 * panel, opens a screen-cast dialog and scrolls emoji images over the video as danmaku. For emoji,
 * the image URL goes through the Fresco pipeline, BitmapDataSubscriber decodes it on a shared
 * background executor, and the resulting drawable is posted back to the view's thread to build a
 * scrolling danmaku. The danmaku context, the parser and the danmaku view must all exist first,
 * and roomDetailBean should be set before showNotLive so the panel gets the anchor's avatar and
 * name.
 */
package com.evrobex.mitebex.widgets.player

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.jzvd.Jzvd
import com.baidu.mobstat.StatService
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.BaseActivity
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.dialog.CastScreenDialogFactory
import com.evrobex.mitebex.model.EmojiBean
import com.evrobex.mitebex.model.RoomDetailBean
import app.live.util.BitmapDataSubscriber
import com.evrobex.mitebex.widgets.FullGiftCellView
import java.util.Timer
import java.util.concurrent.Executors
import master.flame.danmaku.danmaku.model.BaseDanmaku
import master.flame.danmaku.danmaku.model.android.DanmakuContext
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import master.flame.danmaku.ui.widget.DanmakuView

class JqPlayer : BasePlayer {
    companion object {
        /**
         * One single-thread executor shared by every player instance, so emoji decode callbacks
         * run one at a time, off the main thread.
         */
        private val EMOJI_DECODE_EXECUTOR = Executors.newSingleThreadExecutor()
    }
    private val TAG = "JqPlayerTag"
    var danmakuContext: DanmakuContext? = null
    private var mParser: BaseDanmakuParser? = null
    private val fullCellHolder = arrayListOf<FullGiftCellView>()

    /**
     * Set by showNotLive on its first run and checked at its start, so the panel is built only
     * once per player.
     */
    var noLiveisVisibility = false
        private set

    /**
     * Exposed as a plain Java field; when set, the cast dialog receives it instead of the data
     * source's current URL.
     */
    @kotlin.jvm.JvmField
    var originalPlayUrl: String? = null


    private val msgListener = RoomMessageListener(this)

    var roomId: Long? = null

    var roomDetailBean: RoomDetailBean? = null

    /**
     * 数据控制按钮所需状态
     */
    private var currentDataBtnState = 1

    private var currentFriendBtnState = 1


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun showNotLive() {
        if (this.noLiveisVisibility) return
        Log.i(TAG, "showNotLive")
        // The stub can be inflated only once; after that it is gone from the hierarchy, so the
        // safe call returns null.
        findViewById<ViewStub>(R.id.vsNotLive)?.inflate()
        this.noLiveisVisibility = true
        findViewById<ConstraintLayout>(R.id.clNotLiveView)?.visibility = View.VISIBLE
        findViewById<SimpleDraweeView>(R.id.sdvUserAvatarNotLive)?.setImageURI(roomDetailBean?.anchor?.user_img)
        findViewById<TextView>(R.id.tvUserNameNoLive).text = roomDetailBean?.anchor?.nickname
        // Only a LiveDetailActivity host is told the panel is shown, and it handles clicks on the
        // follow button.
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
        // Stops and releases every Jzvd player, since the view no longer shows video.
        Jzvd.releaseAllVideos()
        // Only in screen mode 2 does a tap anywhere on the player go to showNotLiveClick.
        if (screen == 2) {
            setOnClickListener { showNotLiveClick(it) }
        }
    }

    override fun showTvDialog() {
        // Returns silently when the view is detached, so no dialog is attached to a gone window.
        if (!isAttachedToWindow) return
        try {
            // Any exception here, including a host that is not a BaseActivity, is caught and only
            // printed.
            val castScreenDialog = CastScreenDialogFactory.newInstance(roomId, originalPlayUrl ?: jzDataSource.currentUrl.toString())
            castScreenDialog.show((jzvdContext as BaseActivity).supportFragmentManager, "tv_fragment")
            StatService.onEvent(context, "Screen", "投屏")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.jq_player_view
    }


    override fun startDismissControlViewTimer() {
        // Cancelling first leaves at most one pending timer, so controls hide 4000 ms after the
        // most recent call.
        cancelDismissControlViewTimer()
        DISMISS_CONTROL_VIEW_TIMER = Timer()
        mDismissControlViewTimerTask = DismissControlViewTimerTask()
        DISMISS_CONTROL_VIEW_TIMER.schedule(mDismissControlViewTimerTask, 4000)
    }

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
        super.updateStartImage()
        // The start button stays visible only in state 7; every other state hides it after the
        // base class has updated it.
        if (state != 7) {
            startButton.visibility = INVISIBLE
        }
    }

    private fun addDanmaku(bean: EmojiBean, isAdd: Boolean) {
        // Returns without adding anything unless the danmaku context, the danmaku view and the
        // parser all exist.
        if (danmakuContext == null || findViewById<DanmakuView>(R.id.dvDanmakuView) == null || mParser == null) return
        // Pixel size taken from a dimension resource; it is passed as both decode width and
        // height.
        val dimension =
            context.resources.getDimension(R.dimen.danmu_image_size).toInt()
        val url = bean.imageUrl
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
                // Added emoji (isAdd) get priority 1 plus a white border and black shadow; others
                // get priority 0 and no styling.
                danmaku.priority = if (isAdd) 1.toByte() else 0.toByte()
                danmaku.isLive = false
                // Scheduled 1200 ms after the view's current time, e.g. current time 5000 gives
                // 6200.
                danmaku.time = findViewById<DanmakuView>(R.id.dvDanmakuView)?.currentTime!! + 1200
                if (isAdd) {
                    danmaku.borderColor = Color.WHITE
                    danmaku.textShadowColor = Color.BLACK
                }
                findViewById<DanmakuView>(R.id.dvDanmakuView)?.addDanmaku(danmaku)
            }
        }
        // A null image URL adds no danmaku.
        if (url != null) {
            // Fetch the decoded emoji image and hand it to the callback as a drawable
            val uri = Uri.parse(url)
            val imagePipeline = ImagePipelineFactory.getInstance().imagePipeline
            val request = ImageRequestBuilder.newBuilderWithSource(uri).build()
            // All calls share one single-thread executor for the decode callback.
            imagePipeline.fetchDecodedImage(request, context).subscribe(
                BitmapDataSubscriber(dimension, dimension, context, danmakuImageCallback),
                EMOJI_DECODE_EXECUTOR
            )
        }
    }

    /**
     * Data class, so equality and hashing use all four fields.
     */
    data class RedPacketTag(val logId: Long, val type: Int?, val title: String?, val userName: String?)

    open class EmptyHolder

}
