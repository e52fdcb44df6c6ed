/*
 * A live-room video player view built on BasePlayer. It fills the header and full-screen labels
 * from roomDetailBean, swaps between half-screen and full-screen layouts, and hands completion and
 * error states to retryToPlay. onStart and onStop must be called in pairs. They register and
 * unregister with EventBus, and when screen is 1 they join or leave the room's chat group with
 * msgListener. The same roomDetailBean also decides whether the data button, friend notice and
 * marquee are shown. In full screen these are shown, and setScreenNormal hides them again.
 */
package com.evrobex.mitebex.widgets.player

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.dialog.RoomSourcePopup
import app.live.util.ChatImManager
import app.live.util.KeyAccessChecker
import app.live.util.XP2PManager
import com.facebook.drawee.view.SimpleDraweeView
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.opensource.svgaplayer.SVGAParser
import com.qcloud.qvb.XNet
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.dialog.LoadingDialog
import com.evrobex.mitebex.model.RoomDetailBean
import com.evrobex.mitebex.model.UserForbiddenViewBean
import com.evrobex.mitebex.view.MarqueeTextView
import master.flame.danmaku.ui.widget.DanmakuView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class JqPlayer : BasePlayer {
	@JvmField
	val TAG = javaClass.simpleName
	@JvmField
	var retryCounter = 0
	var originalPlayUrl: String? = null
	var roomDetailBean: RoomDetailBean? = null
		set(roomDetailBean) {
			field = roomDetailBean
			findViewById<TextView>(R.id.tvUserName)?.text = roomDetailBean?.anchor?.nickname
			// Heat is shown as a short label. A negative or null value gives "0", 9999 stays
			// "9999", and 25300 becomes 2.53 after dividing by 10000, which prints as "2.5万".
			val hot = roomDetailBean?.heat?.let {
				if (it < 0L) {
					"0"
				}
				else if (it < 10000L) {
					"$it"
				}
				else {
					String.format("%.1f万", it / 10000f)
				}
			} ?: "0"
			findViewById<TextView>(R.id.tvHotNum)?.text = hot
			findViewById<TextView>(R.id.tvUserNameFull)?.text = roomDetailBean?.anchor?.nickname
			findViewById<TextView>(R.id.tvHotNumFull)?.text = hot
			findViewById<TextView>(R.id.tvTitleFull)?.text = roomDetailBean?.title

			// True only when source_type is non-null and non-empty, so the !! and [0] below cannot
			// fail in that branch.
			val isOpenDefinition = roomDetailBean?.source_type?.isEmpty() == false
			if (isOpenDefinition) {
				findViewById<TextView>(R.id.tvOpenDefinition)?.text = roomDetailBean!!.source_type!![0].name
				findViewById<TextView>(R.id.tvOpenDefinition)?.visibility = VISIBLE
			}
			else {
				findViewById<TextView>(R.id.tvOpenDefinition)?.visibility = GONE
			}
			// The full-screen label copies the half-screen label's text and visibility. If
			// tvOpenDefinition is absent, the full-screen label falls back to GONE.
			findViewById<TextView>(R.id.tvOpenDefinitionFull)?.text =
				findViewById<TextView>(R.id.tvOpenDefinition)?.text
			findViewById<TextView>(R.id.tvOpenDefinitionFull)?.visibility =
				findViewById<TextView>(R.id.tvOpenDefinition)?.visibility ?: GONE
		}

	var roomId: Long? = null

	@JvmField
	var noLiveisVisibility: Boolean = false

	constructor(context: Context?) : super(context)
	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onMessageEvent(userForbiddenViewBean: UserForbiddenViewBean) {
		setUserForbiddenViewBean(userForbiddenViewBean)
	}
	fun onStart() {
		EventBus.getDefault().register(this)
		if (screen == 1) {
			ChatImManager.enterGroup(roomId?.toString(), msgListener, false)
		}

		// XNet.resume is only tried once XP2PManager has been initialised. If it throws, code
		// stays 0 and no refresh happens.
		if (XP2PManager.isInited) {
			var code = 0
			try {
				code = XNet.resume()
			} catch (e: java.lang.Exception) {
				e.printStackTrace()
			}
			if (code == 1) {
				// The URL is refreshed only when resume returns 1, the no-live state is not
				// flagged, and the view is still attached.
				if (!noLiveisVisibility && isAttachedToWindow) {
					refreshUrl()
				}
			}
		}
	}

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

	fun onStop() {
		EventBus.getDefault().unregister(this)
		if (screen == 1) {
			ChatImManager.quitGroup(roomId?.toString(), msgListener)
		}
	}

	private val msgListener = object : RoomMessageListener {
		override fun onSendMsg(arrivalBean: GroupArrivalBean?) {

		}

		override fun onEnterRoom(realTimeRecvBroadcastBean: RealTimeRecvBroadcastBean?) {
			// A non-null broadcast hides the real-time data view. A null one is ignored.
			realTimeRecvBroadcastBean?.let { hideRealTimeDataViewIfNeeded() }
		}
	}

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
		if (KeyAccessChecker.isPrtKey == null) {
			KeyAccessChecker.isPrtKey = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
				.decodeBool("is_prt_key", false)
		}
		// isDebug is true only when both cached flags are false. For example, isPrtKey=false and
		// isExKey=false gives true, while isPrtKey=true skips reading isExKey and gives false.
		val isDebug = if (!KeyAccessChecker.isPrtKey!!) {
			if (KeyAccessChecker.isExKey == null) {
				KeyAccessChecker.isExKey = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
					.decodeBool("is_ex_key", false)
			}
			!KeyAccessChecker.isExKey!!
		}
		else {
			false
		}
		val loadingPro2 = if (isDebug) View.INVISIBLE else loadingPro
		// The start button is always passed as INVISIBLE. When isDebug is true, the base progress
		// indicator is also kept invisible, so the APNG view below replaces it.
		super.setAllControlsVisiblity(topCon, bottomCon, View.INVISIBLE, loadingPro2, posterImg, bottomPro, retryLayout, isAnimation)
		if (loadingPro == View.VISIBLE && isDebug) {
			val drawable = findViewById<ImageView>(R.id.vLoading).drawable
			// The APNG drawable is loaded from assets only the first time and reused after that.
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

		if (topCon == View.VISIBLE) {
			// While the top controls are visible, the danmaku layer is dimmed to half opacity so
			// it does not compete with them.
			findViewById<DanmakuView>(R.id.dvDanmakuView)?.alpha = 0.5f
		}
		else {
			findViewById<DanmakuView>(R.id.dvDanmakuView)?.alpha = 1f
		}

		if (jzvdContext is LiveDetailActivity) {
			(jzvdContext as LiveDetailActivity).hideHorseRace()
		}

		// The data button slides in or out with the bottom controls only when screen is 1 and the
		// room has a match. Otherwise it is hidden.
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

		roomDetailBean?.run {
			// The friend button needs status 1 and both link fields non-blank. If roomDetailBean
			// is null, llFriendNotice is left unchanged.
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

		// Hiding the bottom controls also closes an open number-input panel, so the panel does not
		// stay on screen without its bar.
		if (bottomCon == View.INVISIBLE && findViewById<LinearLayout>(R.id.llInputNumContainer)?.visibility == VISIBLE) {
			closeInputNumPanel()
		}
	}

	lateinit var loadingDialog: LoadingDialog
	/**
	 * The dialog is created on the first call and the same instance is reused for every later
	 * call.
	 */
	fun showLoading() {
		if (!this::loadingDialog.isInitialized) {
			loadingDialog = LoadingDialog(context)
		}
		loadingDialog.showDelayed()
	}

	override fun setScreenFullscreen() {
		super.setScreenFullscreen()
		initTopAndBottomBarIfNeeded()
		findViewById<ConstraintLayout>(R.id.layout_top_half)?.visibility = View.GONE
		findViewById<ConstraintLayout>(R.id.layout_top_full)?.visibility = View.VISIBLE
		findViewById<ConstraintLayout>(R.id.layout_bottom_half)?.visibility = View.GONE
		findViewById<ConstraintLayout>(R.id.clFullScreenBottomBar)?.visibility = View.VISIBLE
		fullscreenButton.setImageResource(2131624009)

		// A selected barrage toggle hides the barrage, and an unselected one shows it, so the
		// toggle's selected state drives the result.
		if (findViewById<ImageView>(R.id.ivBarrageState)?.isSelected == true) {
			hideBarrage()
		}
		else {
			showBarrage()
		}

		// Full screen joins the chat group whatever the value of screen is. setScreenNormal quits
		// the same group with the same listener.
		ChatImManager.enterGroup(roomId?.toString(), msgListener, false)

		if (roomDetailBean?.hasMatch() == true && bottomContainer.visibility == VISIBLE) {
			findViewById<RelativeLayout>(R.id.rlFullDataBtn)?.visibility = VISIBLE
			val parser = SVGAParser(context)
			// SVGA loading runs on a new background thread for each entry into full screen, and
			// only when the room has a match and the bottom bar is visible.
			Thread { loadSvgaAnimation(parser, this) }.start()
		}
		else {
			findViewById<RelativeLayout>(R.id.rlFullDataBtn)?.visibility = GONE
		}

		roomDetailBean?.run {
			if (status == 1 && !link_address.isNullOrBlank() && !link_address_img.isNullOrBlank()) {
				findViewById<LinearLayout>(R.id.llFriendNotice)?.visibility = VISIBLE

				// The description is set only when it is non-blank. Otherwise tvFriendDesc keeps
				// its previous text.
				if (!link_address_desc.isNullOrBlank()) {
					findViewById<TextView>(R.id.tvFriendDesc)?.text = link_address_desc
				}
				findViewById<SimpleDraweeView>(R.id.sdvAddFriend)?.setImageURI(link_address_img)
				findViewById<SimpleDraweeView>(R.id.sdvAddFriend)?.setOnClickListener {
					onAddFriendClicked(this@JqPlayer, this@run, it)
				}
			}
			else {
				findViewById<LinearLayout>(R.id.llFriendNotice)?.visibility = GONE
			}
		}

		if (!roomDetailBean?.marquee.isNullOrBlank()) {
			findViewById<MarqueeTextView>(R.id.tvAdFullMarquee)?.visibility = VISIBLE
			// A leading space is added before the marquee text.
			findViewById<MarqueeTextView>(R.id.tvAdFullMarquee)?.text = " ${roomDetailBean?.marquee}"
		}
		else {
			findViewById<MarqueeTextView>(R.id.tvAdFullMarquee)?.visibility = GONE
		}
	}

	var ballInfoBean: BallInfoBean? = null

	var definitionSelectionPopWindow: RoomSourcePopup? = null

	@JvmField
	var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
	fun release() {
		// Removes the bottom layout's global-layout listener if one was set. The field itself is
		// not cleared.
		onGlobalLayoutListener?.let {
			findViewById<LinearLayout>(R.id.layout_bottom)?.viewTreeObserver?.removeOnGlobalLayoutListener(it)
		}
	}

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
		// Dismisses the definition popup only when it is currently showing.
		definitionSelectionPopWindow?.let {
			if (it.isShowing) {
				it.dismiss()
			}
		}
		// Hides the full-screen-only overlays, the data button, friend notice and marquee, since
		// setAllControlsVisiblity in screen 1 and setScreenFullscreen are where they get shown.
		hideRealTimeDataViewIfNeeded()
		findViewById<RelativeLayout>(R.id.rlFullDataBtn)?.visibility = GONE
		findViewById<LinearLayout>(R.id.llFriendNotice)?.visibility = GONE
		findViewById<MarqueeTextView>(R.id.tvAdFullMarquee)?.visibility = GONE
	}
}
