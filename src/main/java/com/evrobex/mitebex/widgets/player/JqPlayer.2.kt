/*
 * Extends a video player view with live-room chat, emoji barrage, gift panels and a tiny-window
 * mode. Its private helpers reset the input, emoji and gift panels and the on-screen buttons when
 * the keyboard is dismissed or the control view hides. The companion exposes static click handlers
 * that take the player as an argument and forward to its methods, EventBus events, the chat
 * manager or a permission dialog. The room data held in roomDetailBean feeds both the definition
 * lookup and the chat handler.
 */
package com.evrobex.mitebex.widgets.player

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ImageSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evrobex.mitebex.R
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.ChatUserInfo
import com.evrobex.mitebex.model.CloseChatPanel
import com.evrobex.mitebex.model.EmojiBean
import com.evrobex.mitebex.model.LiveDetailRequestLoginEvent
import com.evrobex.mitebex.model.RoomDetailBean
import com.evrobex.mitebex.model.SendMyChatMesEvent
import com.evrobex.mitebex.widgets.GiftListView
import app.live.util.ChatImManager
import app.live.util.SpamGuard
import app.live.util.UserSession
import com.lzf.easyfloat.permission.PermissionUtils
import master.flame.danmaku.ui.widget.DanmakuView
import org.greenrobot.eventbus.EventBus

class JqPlayer : BasePlayer {
    val TAG: String = "JqPlayer"

    /**
     * Its string form (or null) is sent with each emoji chat message from onEmojiItemClick.
     */
    var roomId: Long? = null
    /**
     * While true, onControlViewDismissed skips pushDataBtn on screen 1 but still calls
     * pushFriendBtn.
     */
    var isShowingRealTimeDataView = false
    /**
     * Read by getSelectedDefinitionIndex and onChatClick; both do nothing useful while it is null.
     */
    var roomDetailBean:RoomDetailBean? = null

    private fun createSpannable(drawable: Drawable): SpannableStringBuilder {
        // The placeholder text is covered by the image
        val builder = SpannableStringBuilder("bitmap")
        // "bitmap" has 6 characters, so the image span covers the whole text from 0 to 6.
        builder.setSpan(ImageSpan(drawable), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // The background span runs to builder.length and is inclusive at both ends, so it also
        // covers text inserted at either edge.
        builder.setSpan(
            BackgroundColorSpan(Color.parseColor("#8A2233B1")),
            0,
            builder.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return builder
    }

    /**
     * Returns the index of the first source_type entry whose isSelected is true, or null when
     * roomDetailBean or source_type is null or no entry is selected.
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


    fun gotoTinyScreen() {
        Log.i(TAG, "startWindowTiny  [" + this.hashCode() + "] ")
        // In states 0, 8 and 7 the player stays where it is.
        if (state == 0 || state == 8 || state == 7) {
            return
        }
        val vg = parent as ViewGroup;
        jzvdContext = vg.context
        blockLayoutParams = layoutParams
        // The index, size and layout params are read before removeView, since indexOfChild no
        // longer finds the view once it has been removed.
        blockIndex = vg.indexOfChild(this)
        blockWidth = width
        blockHeight = height
        vg.removeView(this)
        // Receives the former parent after this view has been detached from it, and only then does
        // the screen switch to tiny.
        cloneAJzvd(vg)
        setScreenTiny()
    }
 private fun hideBarrage() {
        findViewById<DanmakuView>(R.id.dvDanmakuView)?.let {
            // The barrage is only changed once the DanmakuView is prepared. A missing view is
            // skipped without error.
            if (it.isPrepared) {
                it.i = false
                if (it.c != null) {
                    it.c.d(false)
                }
            }
        }
        findViewById<GiftListView>(R.id.glvVerGiftListView)?.visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlFullGiftContainer)?.visibility = View.GONE
    }

    /**
     * Also the first step of onEmojiItemClick, so picking an emoji closes the keyboard and the
     * panels before the message is sent.
     */
    private fun dismissKeyboard() {
        // A failing system-service call is only printed, so the panel cleanup below still runs.
        try {
            (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(windowToken,0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (screen == 1) {
            val acetInputFull = findViewById<AppCompatEditText>(R.id.acetInputFull)
            acetInputFull?.let {
                // Focus is moved to vHoldFocus, which is made focusable first, so the edit text
                // loses it. The dismiss timer is restarted so the controls hide later.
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
     * On screen 1 it returns early, without calling super.dissmissControlView, while the input has
     * focus or the emoji list, gift container or number input is visible. This keeps the controls
     * up while the user is typing or choosing.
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
        // The barrage alpha is reset to 1 on every path that gets this far.
        findViewById<DanmakuView>(R.id.dvDanmakuView)?.alpha = 1.0f
        if (state != 0 && state != 8 && state != 7) {
            // post runs the button update on a later pass of the UI thread, after the current
            // dismissal has finished.
            post {
                if (screen == 1) {
                    if (!isShowingRealTimeDataView) {
                        pushDataBtn()
                    }
                    pushFriendBtn()
                } else {
                    // Off screen 1, the data button and friend notice are hidden instead of
                    // pushed.
                    val rlFullDataBtn: RelativeLayout? = findViewById(R.id.rlFullDataBtn)
                    rlFullDataBtn?.visibility = View.GONE

                    val llFriendNotice: LinearLayout? = findViewById(R.id.llFriendNotice)
                    llFriendNotice?.visibility = View.GONE
                    }
            }
        }
        super.dissmissControlView()
    }

    companion object {
        @JvmStatic
        fun onEmojiItemClick(
            player: JqPlayer,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            try {
                player.dismissKeyboard()
                // A wrong item type or an out-of-range position throws here, and the catch below
                // only prints it.
                val emojiBean = adapter.data.get(position) as EmojiBean
                val userInfo = UserSession.getInstance().getUserInfo()
                if (userInfo != null) {
                    //添加弹幕
                    val message = emojiBean.code
                    // A message refused by SpamGuard.canSend is dropped before any barrage or
                    // event is produced.
                    if (!SpamGuard.canSend(message)) return
                    player.addDanmaku(emojiBean, true)
                    // The barrage is added locally first, then the message is posted with roomId
                    // as a string, or null when roomId is unset.
                    EventBus.getDefault().post(SendMyChatMesEvent(player.roomId?.toString(), message))
                } else {
                    //跳转登录页面
                    if (player.context is Activity) {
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
            // context!! throws when the context is null. With permission the float shows at once;
            // otherwise confirming the dialog shows it.
            val hasPermission = PermissionUtils.checkPermission(context!!)
            if (hasPermission) {
                player.showAppFloat()
            } else {
                val confirmDialog = ConfirmDialog(context)
                val title = player.resources.getString(R.string.request_permission)
                confirmDialog.setTitleText(title)
                val content = player.resources.getString(R.string.tiny_window_note)
                confirmDialog.setContent(content)
                val cancel = context.resources.getString(R.string.pop_pick_cancel)
                confirmDialog.setCancelText(cancel)
                val ok = context.resources.getString(R.string.setting_pwd_confirm)
                confirmDialog.setOkText(ok)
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

        @JvmStatic
        fun onChatClick(player: JqPlayer, context: Context?, view: View) {
            player.roomDetailBean?.let {
                val anchorInfo = it.anchor
                val tvTopFollowAnchor: TextView? = player.findViewById(R.id.tvTopFollowAnchor)
                // The follow state is read from the selected flag of tvTopFollowAnchor and is
                // false when that view is absent.
                val isFollowing = tvTopFollowAnchor?.isSelected == true
                val chatUserInfo = ChatUserInfo(
                    anchorInfo?.uid,
                    anchorInfo.room_id,
                    anchorInfo?.nickname,
                    anchorInfo?.user_img,
                    it.tagCategory,
                    isFollowing
                )
                // context!! throws on a null context. When roomDetailBean is null the whole
                // handler does nothing.
                ChatImManager.startChat(context!!, chatUserInfo)
            }
        }
    }

    open class EmptyHolder

}
