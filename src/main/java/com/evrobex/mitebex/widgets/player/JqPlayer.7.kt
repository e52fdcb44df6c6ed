/*
 * Extends BasePlayer with a slide-in real-time data panel, a "not live" overlay, and back,
 * fullscreen, poster and surface click handling that first closes that panel and the soft
 * keyboard. The panel is opened by showRealTimeDataView, which needs roomDetailBean set with a
 * non-zero matchType and a match_id. It is closed by hideRealTimeDataViewIfNeeded, the common exit
 * that clickBack, clickPoster, onClickUiToggle, both screen-mode switches and the companion
 * handler all call. Many overrides catch exceptions from the base player and print them, so a
 * failed transition leaves the view as it is instead of crashing.
 */
package com.evrobex.mitebex.widgets.player

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.baidu.mobstat.StatService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.dialog.LoadingDialog
import com.evrobex.mitebex.model.CloseChatPanel
import com.evrobex.mitebex.model.RoomDetailBean
import com.evrobex.mitebex.widgets.GiftListView
import com.evrobex.mitebex.widgets.RealtimeDataView
import app.live.base.dialog.DefinitionSelectionPopWindow
import app.ui.RealtimeDataHideListener
import app.live.base.util.SettingsCache
import com.lzf.easyfloat.core.FloatingWindowManager
import master.flame.danmaku.ui.widget.DanmakuView
import org.greenrobot.eventbus.EventBus

// JqPlayer, the player widget: the real-time data panel with its show and hide animations,
// the click handling and the view listeners set up in init.
class JqPlayer : BasePlayer {

    var ballInfoBean: BallInfoBean? = null
    var definitionSelectionPopWindow: DefinitionSelectionPopWindow? = null
    /**
     * Set true when the panel opens and false when hideRealTimeDataViewIfNeeded closes it.
     */
    private var isShowingRealTimeDataView: Boolean = false
    /**
     * lateinit, so disMissLoading checks isInitialized first. Calling it before assignment then
     * does nothing instead of throwing UninitializedPropertyAccessException.
     */
    lateinit var loadingDialog: LoadingDialog
    /**
     * While true, clickPoster returns early and clickBack can fall back to gotoNormalScreen. Only
     * hideNotLive clears it in this class.
     */
    private var noLiveisVisibility: Boolean = false
    var originalPlayUrl: String? = null
    var roomDetailBean: RoomDetailBean? = null
    var roomId: Long? = null
    private val TAG = ""

    /**
     * Does nothing when matchType is null or 0, or when match_id is null. Otherwise it hides the
     * controls, calls pullDataBtn, builds the tab bar on first use, reloads the selected tab and
     * slides the panel in from the right.
     */
    private fun showRealTimeDataView() {
        val matchType = roomDetailBean?.matchType
        val matchId = roomDetailBean?.match_id
        if (matchType == null || matchType == 0) return
        if (matchId == null) return
        isShowingRealTimeDataView = true
        dissmissControlView()
        pullDataBtn()
        // A ViewStub removes itself from the hierarchy once inflated, so later calls find null
        // here and skip this block. The listeners and the default tab selection are therefore set
        // up only once.
        val viewStub = findViewById<ViewStub>(R.id.vRealtimeViewStub)
        if (viewStub != null) {
            viewStub.inflate()
            // The flag is read from MMKV once and cached
            if (SettingsCache.isPrtKey == null)
                SettingsCache.isPrtKey = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                    .decodeBool("is_prt_key", false)
            if (SettingsCache.isPrtKey!!) {
                findViewById<View>(R.id.vCtrlOddsLine)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.llCtrlOddsIndex)?.visibility = View.GONE
            }
            // Match data is preselected only on this first inflation. On later openings the tab
            // the user last picked stays selected.
            findViewById<LinearLayout>(R.id.llCtrlMatchData)?.isSelected = true
            // Each tab listener clears all four entries before selecting the clicked view, so at
            // most one tab is selected at a time.
            val btnList = listOf(
                findViewById<LinearLayout>(R.id.llCtrlMatchData),
                findViewById<ConstraintLayout>(R.id.llCtrlHomeTeam),
                findViewById<ConstraintLayout>(R.id.llCtrlAwayTeam),
                findViewById<LinearLayout>(R.id.llCtrlOddsIndex)
            )
            // Tab mapping: match data goes to showRealTimeMatchView(isMatch = true), home to
            // showPlayerView(true), away to showPlayerView(false), and odds to
            // showRealTimeMatchView(false).
            findViewById<LinearLayout>(R.id.llCtrlMatchData)?.setOnClickListener {
                btnList.forEach { btn -> btn.isSelected = false }
                it.isSelected = true
                showRealTimeMatchView(matchType, matchId, true)
            }
            findViewById<ConstraintLayout>(R.id.llCtrlHomeTeam)?.setOnClickListener {
                btnList.forEach { btn -> btn.isSelected = false }
                it.isSelected = true
                showPlayerView(matchType, matchId, true)
            }
            findViewById<ConstraintLayout>(R.id.llCtrlAwayTeam)?.setOnClickListener {
                btnList.forEach { btn -> btn.isSelected = false }
                it.isSelected = true
                showPlayerView(matchType, matchId, false)
            }
            findViewById<LinearLayout>(R.id.llCtrlOddsIndex)?.setOnClickListener {
                btnList.forEach { btn -> btn.isSelected = false }
                it.isSelected = true
                showRealTimeMatchView(matchType, matchId, false)
            }
        }
        // Reloads content for whichever tab is selected on every opening. For example, if the away
        // tab was left selected, reopening calls showPlayerView(matchType, matchId, false).
        if (findViewById<LinearLayout>(R.id.llCtrlMatchData)?.isSelected == true)
            showRealTimeMatchView(matchType, matchId, true)
        else if (findViewById<ConstraintLayout>(R.id.llCtrlHomeTeam)?.isSelected == true)
            showPlayerView(matchType, matchId, true)
        else if (findViewById<ConstraintLayout>(R.id.llCtrlAwayTeam)?.isSelected == true)
            showPlayerView(matchType, matchId, false)
        else if (findViewById<LinearLayout>(R.id.llCtrlOddsIndex)?.isSelected == true)
            showRealTimeMatchView(matchType, matchId, false)

        // Made visible before the enter animation. hideRealTimeDataViewIfNeeded decides whether to
        // act by reading this same visibility.
        findViewById<ConstraintLayout>(R.id.clLayoutRealTimeCtrlView)?.visibility = View.VISIBLE
        val animEnter = AnimationUtils.loadAnimation(context, R.anim.anim_right_in)
        findViewById<ConstraintLayout>(R.id.clLayoutRealTimeCtrlView)?.startAnimation(
            animEnter
        )
    }

    /**
     * Inflates the data view stub on the first call only and hides the rlPlayers list so only
     * match or odds data shows. queryMatchInfo then loads content, with isMatch separating match
     * data from odds.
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
     * Detaches the player from its parent, sets screen to -1 and dismisses the floating window
     * keyed by the host context's simple class name.
     */
    override fun clearFloatScreen() {
        super.clearFloatScreen()
        val parent = parent
        if (parent is ViewGroup) {
            parent.removeView(this)
        }
        this.screen = -1
        val backUrl = context.javaClass.simpleName
        FloatingWindowManager.dismiss(backUrl, false)
    }

    /**
     * When screen is neither -1 nor 0, it first closes the panel. If either input field has focus,
     * it only hides the keyboard and restarts the control timer. Otherwise it tries to return the
     * player to its container, and for screen -1 or 0 it finishes the host activity.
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
                // The activity is finished when Jzvd has no container list, when the last
                // container has no child at blockIndex, or when blockLayoutParams is null. Any
                // exception from this check also finishes it.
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
            // When Jzvd.backPress reports it handled nothing and the not-live overlay is showing,
            // the player is switched back to normal screen directly.
            if (!Jzvd.backPress()) {
                if (noLiveisVisibility)
                    gotoNormalScreen()
            }
            // Returning here means the final finish() runs only when screen is -1 or 0.
            return
        }
        (this.jzvdContext as? Activity)?.finish()
    }

    override fun clickFullscreen() {
        super.clickFullscreen()
        //全屏的时候隐藏输入法
        try {
            val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(getWindowToken(), 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Closes the emoji and gift panels and posts CloseChatPanel on EventBus for its
        // subscribers. StatService then records a FullPlay event.
        closeEmojiPanel()
        closeGiftPanel()
        EventBus.getDefault().post(CloseChatPanel())
        StatService.onEvent(this.context,"FullPlay", "点全屏")
    }

    override fun clickPoster() {
        hideRealTimeDataViewIfNeeded()
        dismissKeyboard()
        // While the not-live overlay is showing, a poster tap only closes the panel and the
        // keyboard.
        if (noLiveisVisibility) return
        super.clickPoster()
        if (this.screen == 2)
            openLiveDetail()
    }

    override fun clickStart() {
        // Clicks are ignored while state is 5.
        if (state == 5) return
        super.clickStart()
    }

    override fun clickSurfaceContainer() {
        dismissKeyboard()
        super.clickSurfaceContainer()
        // After the base click handling, screen 2 also opens the live detail, as clickPoster does.
        if (this.screen == 2)
            openLiveDetail()
    }

    fun disMissLoading() {
        if (::loadingDialog.isInitialized) {
            loadingDialog.dismiss()
        }
    }

    override fun dissmissControlView() {
        // Posted to the view's message queue, so the hiding runs after the current event is
        // handled rather than inside it.
        post { dissmissControlViewLambda33(this) }
    }

    /**
     * Returns 0 when the base call throws, so callers still get a position.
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

    override fun gotoFullscreen() {
        try {
            super.gotoFullscreen()
            // The definition popup is dismissed so it does not stay open across the screen-mode
            // change. gotoNormalScreen does the same.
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
     * Does nothing unless the overlay is showing. Otherwise it hides the overlay and makes the
     * surface, danmaku, poster and screen and definition buttons visible again.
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
     * Returns whether the control panel was visible on entry, so callers know the tap was used to
     * close it. The panel is set to GONE only when its exit animation ends, so a second call
     * during that animation sees it visible and starts another exit.
     */
    fun hideRealTimeDataViewIfNeeded(): Boolean {
        val isVis =
            findViewById<ConstraintLayout>(R.id.clLayoutRealTimeCtrlView)?.visibility == View.VISIBLE
        if (isVis) {
            isShowingRealTimeDataView = false
            // Counterpart of pullDataBtn in showRealTimeDataView.
            pushDataBtn()
            // The data view slides out separately, and RealtimeDataHideListener handles its end of
            // animation.
            if (findViewById<RealtimeDataView>(R.id.rlLayoutRealTimeDataView)?.isVisibleState() == true) {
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

    override fun init(context: Context?) {
        super.init(context)

        // Removes any click listener the base init attached to bottomContainer.
        bottomContainer.setOnClickListener(null)

        // Marks the Wi-Fi tip as already shown, so the base player's check for it sees true.
        WIFI_TIP_DIALOG_SHOWED = true

        findViewById<ImageView>(R.id.btnEmotion)
            ?.setOnClickListener { initLambda0(this, it) }


        findViewById<ImageView>(R.id.btnGiftShop)
            ?.setOnClickListener { initLambda1(this, it) }
        findViewById<TextView>(R.id.btnSendGift)
            ?.setOnClickListener { initLambda2(context, this, it) }
        findViewById<TextView>(R.id.btnRechargeGift)?.setOnClickListener { initLambda3(this, it) }
        findViewById<TextView>(R.id.btnPKRoom)?.setOnClickListener { initLambda4(this, it) }
        findViewById<ImageView>(R.id.btnSetting)
            ?.setOnClickListener { initLambda6(this, context, it) }

        // Consume events from the gift list view go to a ConsumeListener built with this context
        // and player.
        findViewById<GiftListView>(R.id.avlPlayerDanmaku)
            ?.setOnConsumeListener(ConsumeListener(context, this))
    }

    override fun onClickUiToggle() {
        // A tap that closes the panel while the bottom controls are hidden is used up here. If the
        // controls are visible, the panel closes and the normal toggle still runs.
        if (hideRealTimeDataViewIfNeeded() && bottomContainer?.visibility != View.VISIBLE) {
            return
        }
        super.onClickUiToggle()
    }

    companion object {
        /**
         * Exposed as a static method for Java callers. Whatever item is clicked, it only closes
         * this player's real-time panel.
         */
        @JvmStatic
        fun showPlayerViewLambda48(
            playerView: JqPlayer,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            playerView.hideRealTimeDataViewIfNeeded()
        }
    }
}
