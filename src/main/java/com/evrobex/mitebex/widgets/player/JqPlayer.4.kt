/*
 * A full-screen video player built on BasePlayer that adds live-room features on top of playback:
 * emoji and gift panels, a gift-count input panel, a barrage toggle, realtime match data and a
 * slide-in data button. Taps arrive through the public on...Click methods, which call the private
 * open and close helpers. When no user is logged in, opening the emoji or gift panel posts a
 * LiveDetailRequestLoginEvent on EventBus instead. The gift panel is inflated once from a ViewStub
 * and filled from GiftCache or a LiveApi request, and purchases go through LiveApi.buyGift; a gift
 * is only sent while roomId is set.
 */
package com.evrobex.mitebex.widgets.player

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd

import com.baidu.mobstat.StatService
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.ExGiftBean
import com.evrobex.mitebex.model.GiftBean
import com.evrobex.mitebex.model.GiftListResult
import com.evrobex.mitebex.model.LiveDetailRequestLoginEvent
import com.evrobex.mitebex.model.RoomDetailBean
import com.evrobex.mitebex.model.SendMyGiftMesEvent
import com.evrobex.mitebex.model.UserInfoBean
import com.evrobex.mitebex.widgets.ExtentRecyclerView
import com.evrobex.mitebex.widgets.GiftListView
import com.evrobex.mitebex.widgets.RealtimeDataView
import app.live.adapter.GiftAdapter
import app.live.util.GiftCache
import app.live.util.GiftListCallback
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import app.live.util.UserSession
import java.util.regex.Pattern
import master.flame.danmaku.ui.widget.DanmakuView
import org.greenrobot.eventbus.EventBus

@SuppressLint("ViewConstructor")
class JqPlayer : BasePlayer {
    /**
     * Read by isMyRoom, which takes its uid first and falls back to anchor.uid.
     */
    private var roomDetailBean: RoomDetailBean? = null
    /**
     * Built on the first gift-list delivery and reused afterwards, so later lists only replace its
     * data through setNewData; null means no gift list has arrived yet.
     */
    private var giftItemAdapter: GiftAdapter? = null
    private val TAG = this.javaClass.simpleName
    /**
     * 0 means the data button has not slid in; pullDataBtn sets it to 1 and skips the animation
     * while it stays 1.
     */
    private var currentDataBtnState: Int = 0

    /**
     * 是否为自己的直播间
     */
    private fun isMyRoom(): Boolean {
        // A logged-out user can never own the room, so the uid comparison is skipped.
        if (!UserSession.getInstance2().hasUserInfo()) {
            return false
        }
        // The room-level uid wins and anchor.uid is used only when it is null. The match is a
        // string comparison with the session uid, so uid 42 matches "42" but not "042".
        val uid = roomDetailBean?.uid ?: roomDetailBean?.anchor?.uid
        if (uid != null) {
            val userInfoBean: UserInfoBean? = UserSession.getInstance2().getUserInfo()
            if (userInfoBean?.uid == uid.toString()) {
                return true
            }
        }
        return false
    }

    /**
     * Pushes match info into the realtime data view and the control bar badges. Only the first
     * entry of each team-name value is shown, so a name "Lakers" shows "L". A null or empty name
     * leaves the old text in place, but the logos are always set.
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
        // Acts as a toggle: if the helper reports that it hid the view, stop there; otherwise show
        // it.
        if (hideRealTimeDataViewIfNeeded()) {
            return
        }
        showRealTimeDataView()
    }

    private fun openEmojiPanel() {
        // An already-visible emoji panel makes a repeated open a no-op, so the stats event is not
        // sent twice.
        if (findViewById<RecyclerView>(R.id.rvEmojiLayout) != null && findViewById<RecyclerView>(R.id.rvEmojiLayout).visibility == View.VISIBLE) {
            return
        }

        val hasUserInfo = UserSession.getInstance2().hasUserInfo()
        // When logged out, the login event is posted only if the context is an Activity, but
        // Jzvd.backPress runs in either case to leave full screen.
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
            // Hides the soft keyboard so it does not cover the emoji grid; any failure is only
            // printed.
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
        // The emoji adapter is created on the first open and kept for later opens.
        if (findViewById<RecyclerView>(R.id.rvEmojiLayout)?.adapter == null) {
            findViewById<RecyclerView>(R.id.rvEmojiLayout)?.adapter = createEmojiAdapter()
        }

        //百度统计
        StatService.onEvent(context, "Expression", "表情")
    }

    /**
     * num presets the gift count shown in tvSendGiftNum; a null value resets it to 1. The confirm
     * button calls this again with the number the user typed.
     */
    private fun openGiftPanel(
        num: Int? = null
    ) {
        if (!UserSession.getInstance2().hasUserInfo()) {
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

        // Closes the emoji panel so that only one bottom panel is open at a time.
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
            giftViewStub.inflate()
            //加载礼包Panel
            val giftListBlock: (Boolean, List<GiftBean>) -> Unit =
                { isSuccess, list ->
                    if (giftItemAdapter == null) {
                        // The first delivery builds the adapter and a horizontal layout manager.
                        // Tapping an item moves selectedPosition and redraws every row so the
                        // highlight follows. isSuccess is ignored, and the list is used either
                        // way.
                        giftItemAdapter = GiftAdapter(list)
                        findViewById<ExtentRecyclerView>(R.id.rvFullGiftLayout)?.recyclerView?.adapter =
                            giftItemAdapter
                        findViewById<ExtentRecyclerView>(R.id.rvFullGiftLayout)?.recyclerView?.layoutManager =
                            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                        giftItemAdapter?.setOnItemClickListener(
                            { adapter, _, position: Int ->
                                val giftItemAdapter = adapter as GiftAdapter
                                giftItemAdapter.selectedPosition = position
                                giftItemAdapter.notifyDataSetChanged()
                            })
                    } else {
                        giftItemAdapter?.setNewData(list)
                    }
                }

            // A cache hit fills the panel at once; otherwise the same block runs when
            // GiftListCallback delivers the request result.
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
            // Touching the count swaps the gift panel for the number input. Returning false leaves
            // the touch unconsumed.
            findViewById<TextView>(R.id.tvSendGiftNum)?.setOnTouchListener { _, _ ->
                closeGiftPanel()
                openInputNumPanel()
                false
            }
            findViewById<TextView>(R.id.tvConfirmNum)?.setOnClickListener {
                val input = findViewById<AppCompatEditText>(R.id.acetGiftInput)
                val giftNumStr = input?.text?.toString()
                // Input must be non-empty, match the signed-number pattern and parse as an Int
                // above 0. "3" passes. "-3" and "0" fail the positive check. "2.5", or a value
                // beyond Int range, gives null from toIntOrNull, which becomes 0 and is rejected
                // with the toast.
                if (giftNumStr.isNullOrEmpty() || !Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$")
                        .matcher(giftNumStr).matches() || (giftNumStr.toIntOrNull() ?: 0) <= 0
                ) {
                    ToastUtils.showToastRes(2131821484)
                } else {
                    closeInputNumPanel()
                    // Reopening with the parsed count writes it into tvSendGiftNum. The stub is
                    // already inflated by then, so the listeners are not attached a second time.
                    openGiftPanel(giftNumStr.toInt())
                }

            }

            //发送礼物按钮
            findViewById<TextView>(R.id.tvDoSendGift)?.setOnClickListener {
                try {


                    // The count is read back from the label. Text that is not numeric throws, the
                    // outer catch prints it, and nothing is bought.
                    val sendGiftNum = findViewById<TextView>(R.id.tvSendGiftNum)?.text?.toString()
                        ?.toInt()
                    val currentGift = giftItemAdapter?.getSelectedItem()
                    val userInfo = UserSession.getInstance2().getUserInfo()
                    // If any of the four values is missing, the tap does nothing and shows no
                    // message.
                    if (sendGiftNum != null && roomId != null && currentGift != null && userInfo != null) {
                        LiveApi.instance.buyGift(
                            context,
                            sendGiftNum,
                            currentGift.id.toLong(),
                            roomId!!,
                            object : ResultCallback<BaseResult>(BaseResult::class.java) {

                                override fun showErrorToast(code: Int?, errorMsg: String?) {
                                    // Error code 10001 opens a yes/no ConfirmDialog with the
                                    // server message, and its answer goes to a
                                    // ConfirmDialogListener bound to this player. Every other code
                                    // falls back to the default error toast.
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

                                override fun handleData(data: BaseResult) {
                                    // Bundles sender, gift, room and count; it is added to the
                                    // on-screen gift list and posted as SendMyGiftMesEvent.
                                    val exGiftBean = ExGiftBean(userInfo, currentGift).apply {
                                        roomId = this@JqPlayer.roomId
                                        giftNum = sendGiftNum
                                    }
                                    findViewById<GiftListView>(R.id.glvVerGiftListView)?.addGift(
                                        exGiftBean
                                    )
                                    (EventBus.getDefault()).post(SendMyGiftMesEvent(exGiftBean))
                                    //更新本地余额
                                    try {
                                        val balance =
                                            findViewById<TextView>(R.id.tvFullDiamondNum)?.text?.toString()
                                                ?.toInt()
                                        if (balance != null && currentGift.price != null) {
                                            // The new balance is estimated locally rather than
                                            // fetched. For example, 500 diamonds minus 3 gifts at
                                            // price 120 leaves 140, and a cost above the balance
                                            // is clamped to 0. If the label cannot be parsed, the
                                            // catch queries the server balance instead.
                                            var newBalance = balance - sendGiftNum * (currentGift.price)
                                            if (newBalance < 0) {
                                                newBalance = 0
                                            }
                                            findViewById<TextView>(R.id.tvFullDiamondNum).text =
                                                newBalance.toString()
                                        }
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        queryUserBalance()
                                    }
                                }

                                override fun onFinish() {
                                }

                            })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


        // The container is shown on every call, even after the stub is inflated, and each open
        // refreshes the balance.
        findViewById<LinearLayout>(R.id.llFullGiftContainer)?.visibility = View.VISIBLE
        //查询用户当前余额
        queryUserBalance()
    }
    private fun openInputNumPanel() {
        // Returns early if the input row is already showing.
        if (findViewById<LinearLayout>(R.id.llInputNumContainer) != null && findViewById<LinearLayout>(
                R.id.llInputNumContainer
            ).visibility == View.VISIBLE
        ) {
            return
        }
        findViewById<LinearLayout>(R.id.llInputNumContainer)?.visibility = View.VISIBLE
        // Hides the bottom bar content and clears the layout_bottom background, so only the input
        // row is visible before focus moves to it and the keyboard opens.
        findViewById<ConstraintLayout>(R.id.clFullScreenBottomBarContent)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_bottom)
            ?.setBackgroundResource(com.tencent.qcloud.tuikit.tuicontact.R.color.transparent)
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
        // Passes roomId under "room_id_key" as it is, including when it is null.
        val intent = Intent(jzvdContext, LiveDetailActivity::class.java)
        intent.putExtra("room_id_key", roomId)
        jzvdContext.startActivity(intent)
    }

    /**
     * 滑动显示「实时数据」按钮
     */
    private fun pullDataBtn() {
        if (currentDataBtnState == 1) {
            return
        }
        findViewById<RelativeLayout>(R.id.rlFullDataBtn)?.visibility = View.VISIBLE
        // 创建属性动画
        val animator = ObjectAnimator.ofFloat(
            findViewById<RelativeLayout>(R.id.rlFullDataBtn),
            "translationX",
            findViewById<RelativeLayout>(R.id.rlFullDataBtn).width.toFloat(),
            0f
        )
        // The button starts offset by its own width and slides to 0 over 200 ms, coming in from
        // the right. The width is read when the animator is built, so a button that has not been
        // laid out yet has width 0 and does not visibly slide.
        animator.duration = 200
        animator.start()
        currentDataBtnState = 1
    }

    open class EmptyHolder

    /**
     * Read by openLiveDetail, the buy request and each ExGiftBean; sending a gift is skipped while
     * it is null.
     */
    var roomId: Long? = null

    fun onRefreshClick(view: View) {
        refreshUrl()
    }

    fun onBarrageToggleClick(view: View?) {

        val danmakuView = findViewById<DanmakuView>(R.id.dvDanmakuView)
        // The barrage state is judged before toggling. The icon is then marked selected whenever
        // the danmaku view is not shown after the toggle.
        if (danmakuView?.isShown == true) {
            hideBarrage()
        } else {
            showBarrage()
        }
        findViewById<ImageView>(R.id.ivBarrageState)?.apply {
            this.isSelected = danmakuView?.isShown != true
        }
        // Restarts the auto-hide timer so the controls stay up while the user is interacting.
        startDismissControlViewTimer()
    }
    fun onKeyboardDismissClick(view: View?) {
        dismissKeyboard()
    }
    fun onDefinitionClick(view: View?) {
        callDefinitionSelection()
    }

    fun onGiftClick(view: View?) {
        StatService.onEvent(context, "Gift", "点礼物")
        startDismissControlViewTimer()
        // Container visibility decides whether this tap closes or opens the gift panel.
        if (findViewById<LinearLayout>(R.id.llFullGiftContainer)?.visibility == View.VISIBLE) {
            closeGiftPanel()
        } else {
            openGiftPanel()
        }
    }

    fun onFullDataClick(view: View?) {
        // Uses the same toggle as onRealtimeClick, then sends the full-screen data stats event.
        onRealtimeClick()
        //百度统计
        StatService.onEvent(context, "FullPlayIndex", "全屏-数据")
    }

}
