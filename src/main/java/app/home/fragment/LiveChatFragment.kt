/*
 * Runs the chat panel of a live room. It joins the room's IM group, turns incoming group and
 * one-to-one messages into ChatBean rows in a ChatMessageAdapter, and lets the user send text,
 * emoji, gifts, red packets and a team-support vote. initView reads roomInfo, anchor and
 * userRelationship from the arguments and builds the adapter. initData loads emoji, then chat and
 * red-envelope history, and merges them into the adapter. onStart/onStop join and leave the IM
 * group and register and unregister with EventBus, and onResume/onPause add and remove the
 * keyboard listener. Most methods share the adapter's data list, the scrolledUp flag, several
 * timers and the findChildView cache.
 */
package app.home.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ImageSpan
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.fastjson.JSON
import com.baidu.mobstat.StatService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.facebook.drawee.view.SimpleDraweeView
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.luck.picture.lib.tools.ScreenUtils
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.HttpMethod
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMUserInfo
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.CreateTopicActivity
import com.evrobex.mitebex.activity.EditRedPacketActivity
import com.evrobex.mitebex.activity.TaskCenterActivity
import com.evrobex.mitebex.activity.competitiondetails.bean.BallInfoBean
import com.evrobex.mitebex.model.FbInfoBeanResult
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.AbundantRoomBean
import com.evrobex.mitebex.model.AllEmojiResult
import com.evrobex.mitebex.model.AnchorDynamicDetailBean
import com.evrobex.mitebex.model.AnchorHitRateListBeanItem
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.ChatBean
import com.evrobex.mitebex.model.ChatHistoryBean
import com.evrobex.mitebex.model.ChatHistoryResult
import com.evrobex.mitebex.model.CheckBuyBeanResult
import com.evrobex.mitebex.model.CloseChatPanel
import com.evrobex.mitebex.model.CommunityUserInfoBean
import com.evrobex.mitebex.model.DataBtnVisibleChanged
import com.evrobex.mitebex.model.EmojiBean
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.ExGiftBean
import com.evrobex.mitebex.model.GetRedEnvelopesBean
import com.evrobex.mitebex.model.GetRedEnvelopesParams
import com.evrobex.mitebex.model.GiftBean
import com.evrobex.mitebex.model.GiftListResult
import com.evrobex.mitebex.model.GotRedPacketEvent
import com.evrobex.mitebex.model.LiveDetailCallFollow
import com.evrobex.mitebex.model.LiveDetailOrientationChanged
import com.evrobex.mitebex.model.LiveDetailRequestLoginEvent
import com.evrobex.mitebex.model.LoginEvent
import com.evrobex.mitebex.model.PlayFullScreenGift
import com.evrobex.mitebex.model.ProphesyRankBeanResult
import com.evrobex.mitebex.model.RankingReleaseLogResult
import com.evrobex.mitebex.model.RedEnvelopesLogBean
import com.evrobex.mitebex.model.RedEnvelopesLogListResult
import com.evrobex.mitebex.model.RoomDetailBean
import com.evrobex.mitebex.model.RoomStatusChangedEvent
import com.evrobex.mitebex.model.RoomTopicBean
import com.evrobex.mitebex.model.RoomTopicListResult
import com.evrobex.mitebex.model.SendMyChatMesEvent
import com.evrobex.mitebex.model.SendMyGiftMesEvent
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.SupportTeamResult
import com.evrobex.mitebex.model.SweepstakesInfoResult
import com.evrobex.mitebex.model.UserForbiddenViewBean
import com.evrobex.mitebex.model.UserRelationshipBean
import com.evrobex.mitebex.model.UserRelationshipResult
import com.evrobex.mitebex.utils.AnchorRecommendBean
import com.evrobex.mitebex.utils.BuyRecommendBean
import com.evrobex.mitebex.utils.FollowAnchorBean
import com.evrobex.mitebex.utils.GiveRedEnvelopesOnRoomNotify
import com.evrobex.mitebex.utils.RoomStatusChangedBean
import com.evrobex.mitebex.utils.RoomSweepstakesBean
import com.evrobex.mitebex.utils.RoomSweepstakesStartBean
import com.evrobex.mitebex.utils.TeamSupportChanged
import com.evrobex.mitebex.utils.UserForbiddenStatusBean
import com.evrobex.mitebex.utils.UserPrediction
import com.evrobex.mitebex.utils.UserStatusChangedBean
import com.evrobex.mitebex.utils.WithdrawMsgBean
import com.evrobex.mitebex.utils.userGiftGivingBean
import com.evrobex.mitebex.view.MarqueeTextView
import com.evrobex.mitebex.view.RoundRectangleView
import com.evrobex.mitebex.view.h5.H5Activity
import com.evrobex.mitebex.widgets.AutoTextView
import com.evrobex.mitebex.widgets.GiftListView
import app.live.adapter.ChatMessageAdapter
import app.live.adapter.EmojiAdapter
import app.live.adapter.GiftAdapter
import base.BaseFragment
import app.anchor.detail.IgnoreResultCallback
import app.ui.dialog.ChatUserMenuDialog
import app.ui.dialog.MessageDialog
import app.ui.dialog.RankingReleasePopup
import app.ui.dialog.RedPacketDialog
import app.ui.dialog.SecretKeyDialog
import app.live.util.LiveApi
import app.live.util.ChatImManager
import app.live.util.EmojiCache
import app.live.util.EmojiListCallback
import app.live.util.GiftCache
import app.live.util.GiftListCallback
import app.live.util.GroupMemberInfoCallback
import app.live.util.GroupMessageCallback
import app.live.util.ItemSpacingDecoration
import app.live.util.MessageParser
import app.live.util.MmkvStore
import app.live.util.ResultCallback
import app.live.util.KeyAccessChecker
import app.live.util.SpamGuard
import app.live.util.TextLinkUtils
import app.live.util.ToastUtils
import app.live.util.UserSession
import app.live.util.ViewFollower

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * A fragment built on BaseFragment with the fragment_live_chat layout. It overrides initView,
 * initData, clearViewCache and onStatusBarTransparent, and all view access goes through
 * findChildView. So before the view exists, or after onDestroyView clears the cache, most UI
 * updates quietly do nothing, while the `!!` lookups throw.
 */
class LiveChatFragment : BaseFragment(R.layout.fragment_live_chat) {

    /**
     * Maps a view id to the view found for it. findChildView fills it lazily. clearViewCache and
     * onDestroyView empty it, so a view from an older hierarchy is never handed back after the
     * fragment's view is recreated.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * The running lucky-draw countdown. showLuckDrawCountdown cancels the previous one before
     * storing a new one, so only one updates tvLuckText at a time. onDestroy cancels it.
     */
    var luckDrawTimer: LuckDrawCountdown? = null
    /**
     * Decides, together with the anchor check, whether ivExposureList and ivLuckDraw are shown
     * again when the keyboard closes and after a login event.
     */
    var luckDrawEnabled = false
    /**
     * Taken from the COMMON_GAME_TYPE argument. initData asks for football-style data through
     * getFbGameData when it is 1, through getBkGameData when it is 2, and for neither otherwise.
     * It is also sent as matchType in support and release-log requests.
     */
    var gameType = 0
    /**
     * Taken from the COMMON_GAME_ID argument. A value of 0 turns off per-match support storage
     * (saveSupportType, getSavedSupportType) and the topic-list request in updateTeamLogos.
     */
    var gameId = 0L
    /**
     * Taken from the PROPHESY_USER_ID argument. Only the value 1 makes ivTheProphetContainer
     * visible in initView, and that visibility also changes the margins adjustLuckDrawMargin
     * picks.
     */
    var prophesyUserId = 0
    /**
     * The Timer that rotates topic titles. renderTopics cancels the old one before making a new
     * one, and onDestroy cancels it. Its task runs on the Timer's own thread, not the UI thread.
     */
    var topicTimer: Timer? = null
    /**
     * The topics known locally. onActivityResult creates the list when needed and puts each newly
     * created topic at its front before calling renderTopics.
     */
    var roomTopics: MutableList<RoomTopicBean>? = null
    /**
     * The index of the topic title shown last. It is not reset between renderTopics calls, and
     * each tick moves it on modulo the current list size.
     */
    var topicIndex = 0
    /**
     * Counts down to the earliest-ending pending red envelope. updateRedEnvelopeBadge cancels and
     * replaces it, or cancels it when nothing is pending.
     */
    var redPacketTimer: CountDownTimer? = null
    /**
     * Assigned only at the end of initData, so onSendRedPacketClick must not run before then or
     * the lateinit access throws. Its results go to onEditRedPacketResult.
     */
    lateinit var editRedPacketLauncher: ActivityResultLauncher<Intent>

    //软键盘是否弹出
    var keyboardShown = false
    /**
     * Created in initView. Several methods change its data list directly and then call the
     * matching notify method themselves, so an index used with notifyItemRemoved or
     * notifyItemChanged must match the list at that moment.
     */
    var chatAdapter: ChatMessageAdapter? = null
    var giftAdapter: GiftAdapter? = null
    /**
     * The room taken from the room_bean_param argument. room_id, turned into a string, is the IM
     * group id for enterGroup, quitGroup and sendGroupText, and it is also the roomId parameter of
     * most requests.
     */
    var roomInfo: AbundantRoomBean? = null
    /**
     * The anchor taken from the LIVE_DATA_ANCHOR_BEAN argument. Its numeric uid is compared with
     * the session's string uid by string conversion, to mark anchor messages and to show
     * anchor-only buttons.
     */
    var anchor: RoomDetailBean.Anchor? = null
    /**
     * Follow and mute state of the current user. It comes from arguments, is changed by
     * onUserForbiddenStatus and the LIVE_DETAIL_FOLLOW_ANCHOR event, and is replaced by
     * setUserRelationship after a mute period ends.
     */
    var userRelationship: UserRelationshipBean? = null

    //是否主动向上滑动
    var scrolledUp = false

    //记录最后一条成员进入消息的显示时间
    var lastMemberEnterTime = 0L

    //标识欢迎消息是否已经显示过
    var welcomeShown = false
    /**
     * Stays non-null while a delayed relationship refresh is pending. setForbidden schedules a
     * refresh only when this is null, and the refresh callback sets it back to null, so at most
     * one refresh waits at a time.
     */
    var forbiddenTimer: Timer? = null
    /**
     * Holds the last price-confirmation dialog that showUnlockDialog opened for a paid
     * recommendation.
     */
    var priceDialog: MessageDialog? = null
    val logTag = "LiveChatFragmentTag"
    /**
     * The request code for starting CreateTopicActivity. onActivityResult reads a topic_bean extra
     * only for results that carry this code.
     */
    val topicRequestCode = 2001
    /**
     * A prefix for the per-match support key in MMKV. The full key appends gameId, so gameId 123
     * gives "support_team_key123".
     */
    val supportTeamKey = "support_team_key"
    /**
     * Holds each FollowAnchorBean data value already shown as a follow notice. The same value
     * appears only once for the life of this fragment instance.
     */
    val sentFollowUids: MutableList<String> = ArrayList()
    /**
     * Maps a uid to a user level. fetchUserLevel stores only positive levels, so a user whose
     * lookup returned 0 or less is looked up again next time.
     */
    val uidLevelCache: MutableMap<String, Int> = LinkedHashMap()
    /**
     * Formats a millisecond count as minutes and seconds. For example, 125000 gives 02:05 when the
     * default time zone's offset is a whole number of hours.
     */
    val luckTimeFormat = SimpleDateFormat("mm:ss")
    /**
     * Pending red envelopes shown in the badge. Group notifications add to it.
     * updateRedEnvelopeBadge sorts it by end time and drops expired entries, and
     * onRedPacketBadgeClick takes entries from its front.
     */
    var redEnvelopeLogs: MutableList<RedEnvelopesLogBean> = ArrayList()

    /**
     * Attached to the root view and to the chat list. Any touch hides the soft keyboard and both
     * bottom panels, and returning false leaves the touch unconsumed, so scrolling and clicks
     * still work.
     */
    val touchListener = View.OnTouchListener { _, _ ->
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow((context as? Activity)?.currentFocus?.applicationWindowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        hideEmojiPanel()
        hideGiftPanel()
        false
    }

    //倒计时60s后隐藏推荐数据弹框
    var countdownTimer: CountDownTimer? = object : CountDownTimer(60000L, 1000L) {
        // Runs 60 s after start and hides the recommendation card in_data. The timer first starts
        // when the fragment object is constructed and is restarted by each AnchorRecommendBean
        // message and each confirmed paid unlock.
        override fun onFinish() {
            findChildView<View>(R.id.in_data)?.visibility = View.GONE
            cancel()
        }

        // Each one-second tick makes rlMain visible again, so the card's container stays shown
        // while the countdown runs.
        override fun onTick(millisUntilFinished: Long) {
            findChildView<RelativeLayout>(R.id.rlMain)?.visibility = View.VISIBLE
        }
    }.start()

    /**
     * The IM listener passed to ChatImManager.enterGroup in onStart and to quitGroup in onStop.
     * Its callbacks turn IM traffic into chat rows, state changes and EventBus posts.
     */
    val memberCallback = object : ChatImManager.ImMessageListener {

        // Handles one-to-one custom messages. A parsed UserForbiddenStatusBean updates mute state,
        // and a UserStatusChangedBean whose status is 2 logs the current user out with a toast.
        // Other types, and any exception during parsing, are dropped after printing the stack
        // trace.
        override fun onC2cCustomMessage(msgID: String?, sender: V2TIMUserInfo?, data: String?) {
            try {
                val baseCustemMsgBean = MessageParser.parseCustomMessage(data)
                if (baseCustemMsgBean is UserForbiddenStatusBean) {
                    onUserForbiddenStatus(baseCustemMsgBean)
                } else if (baseCustemMsgBean is UserStatusChangedBean) {
                    val status = baseCustemMsgBean.status
                    if (status != null && status == 2) {
                        // The logout runs only when a user is signed in, so a repeated status
                        // message after logout does not show the toast again.
                        if (UserSession.instance.hasUserInfo()) {
                            ToastUtils.showToast(R.string.tip_blocked_by_anchor)
                            UserSession.instance.logout()
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }

        // Turns a group text message into a chat row. Messages without a sender, text or sender
        // nickname are dropped. The level is looked up first, from the cache or the IM SDK, and
        // the row is added only in the level callback.
        override fun onGroupTextMessage(
            msgID: String?,
            groupID: String?,
            sender: V2TIMGroupMemberInfo?,
            text: String?
        ) {
            if (sender != null && text != null && !TextUtils.isEmpty(sender.nickName)) {
                val userID = sender.userID
                fetchUserLevel(groupID, userID) { level ->
                    if (!ChatImManager.isBanned(userID)) {
                        // Text that EmojiCache recognises as an emoji code becomes a type 5 row,
                        // and anything else a type 1 text row. removeWithdrawnMessage and
                        // removeUserMessages act only on these two types.
                        val type = if (EmojiCache.isEmoji(text)) 5 else 1
                        addChatMessage(ChatBean(msgID, userID, sender.nickName, sender.faceUrl, level, text, type), null, !scrolledUp)
                        // While the user has scrolled up, new rows do not pull the list down. The
                        // back-to-bottom button appears instead, and tapping it scrolls and hides
                        // it again.
                        if (scrolledUp) {
                            findChildView<ImageView>(R.id.ivChatBackToBottom)?.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        // Shows the welcome banner at most once per fragment instance, and only after the fragment
        // is added and the banner views exist.
        override fun onJoined() {// 欢迎条
            if (!welcomeShown && isAdded && findChildView<TextView>(R.id.tvWelcom) != null) {
                val userInfo = UserSession.instance.getUserInfo()
                if (userInfo != null) {
                    // The banner text joins the user's nickname and the room's nickname, and a
                    // null room nickname becomes the text "null".
                    findChildView<TextView>(R.id.tvWelcom)?.text =
                        "" + userInfo.nickname + "" + roomInfo?.nickname + ""
                    // The screen width in pixels is both the start offset of the slide-in and the
                    // end offset of the slide-out, so the banner enters from the right edge and
                    // leaves past the left edge.
                    val displayMetrics = ScreenUtils.getScreenWidth(context)
                    val screenWidth = displayMetrics.toFloat()
                    val animationX = ObjectAnimator.ofFloat(
                        findChildView<RelativeLayout>(R.id.rlEnterNotice),
                        "translationX", screenWidth, 0f
                    )
                    val animationA = ObjectAnimator.ofFloat(
                        findChildView<RelativeLayout>(R.id.rlEnterNotice),
                        "alpha", 0f, 1f
                    )
                    val animatorSet1 = AnimatorSet()
                    animatorSet1.playTogether(animationX, animationA)
                    animatorSet1.duration = 500

                    // Animating translationX from 0 to 0 for 2000 ms moves nothing. It is a pause
                    // in the sequence between the 500 ms slide-in and the 500 ms slide-out, so the
                    // whole banner lasts about 3 s.
                    val animationX2 = ObjectAnimator.ofFloat(
                        findChildView<RelativeLayout>(R.id.rlEnterNotice),
                        "translationX", 0f, 0f
                    )

                    animationX2.duration = 2000

                    val animationX3 = ObjectAnimator.ofFloat(
                        findChildView<RelativeLayout>(R.id.rlEnterNotice),
                        "translationX", 0f, -screenWidth
                    )

                    val animationA2 = ObjectAnimator.ofFloat(
                        findChildView<RelativeLayout>(R.id.rlEnterNotice),
                        "alpha", 1f, 0f
                    )

                    val animatorSet2 = AnimatorSet()
                    animatorSet2.playTogether(animationX3, animationA2)
                    animatorSet2.duration = 500
                    val animatorSetTotal = AnimatorSet()
                    animatorSetTotal.playSequentially(animatorSet1, animationX2, animatorSet2)
                    animatorSetTotal.start()
                    // The listener is added just after start, and it still receives the end of the
                    // sequence, which comes on a later frame. The banner is then set to GONE.
                    animatorSetTotal.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            findChildView<RelativeLayout>(R.id.rlEnterNotice)?.visibility = View.GONE
                        }
                    })
                    findChildView<RelativeLayout>(R.id.rlEnterNotice)?.visibility = View.VISIBLE
                    // Set only when user info existed, so while no one is signed in the banner is
                    // never marked as shown and a later join can still show it.
                    welcomeShown = true
                }
            }
        }

        // Shows at most one entry notice per accepted batch of joining members. A batch that
        // arrives less than 300 ms after the last accepted batch is dropped whole.
        override fun onMemberEnter2(groupID: String?, list: List<V2TIMGroupMemberInfo>?) {
            val currentTimeMillis = System.currentTimeMillis()
            // lastMemberEnterTime changes only when a batch is accepted. With batches at 1000,
            // 1200 and 1350 ms, the second is dropped (200 ms gap) and the third is accepted (350
            // ms after 1000).
            if (currentTimeMillis - lastMemberEnterTime < 300) {
                return
            }
            lastMemberEnterTime = currentTimeMillis
            if (list != null && list.isNotEmpty()) {
                // Scans from the last member back to the first, and the first member that is not
                // banned, has a nickname and is not the current user gets the notice. For example,
                // [A, me, B-banned] skips B and me and shows A.
                var i = list.size - 1
                while (i > -1) {
                    val member = list[i]
                    Log.i(
                        logTag,
                        "V2TIMManager onMemberEnter groupID:$groupID member.nickName:${member.nickName} member:${
                            JSON.toJSONString(
                                member
                            )
                        }"
                    )
                    if (ChatImManager.isBanned(member.userID)) {
                        Log.i(logTag, "onMemberEnter User is ban. uid:${member.userID}")
                    } else if (!TextUtils.isEmpty(member.nickName)) {
                        val userInfo = UserSession.instance.getUserInfo()
                        if (member.userID != userInfo?.uid) {
                            // The level lookup is asynchronous, so the type 3 row arrives later.
                            // addChatMessage then replaces an older type 3 row among the last five
                            // instead of adding a new one.
                            fetchUserLevel(groupID, member.userID) { level ->
                                addChatMessage(ChatBean(member.userID, member.nickName, member.faceUrl, level, null, 3), null, !scrolledUp)
                            }
                            // Returning here stops the scan, so members earlier in the list get no
                            // notice for this batch.
                            return
                        }
                    }
                    i--
                }
            }
        }

        // Routes every parsed group custom message by its bean type to a row, a view update or an
        // EventBus post. An exception in any branch is printed and the rest of that message is
        // dropped.
        override fun onGroupCustomMessage(
            msgID: String?,
            groupID: String?,
            sender: V2TIMGroupMemberInfo?,
            message: String?
        ) {
            try {
                val baseCustemMsgBean = MessageParser.parseCustomMessage(message)
                if (baseCustemMsgBean is UserForbiddenStatusBean) {
                    onUserForbiddenStatus(baseCustemMsgBean)

                } else if (baseCustemMsgBean is RoomStatusChangedBean) {
                    // Room status changes are not handled here. They are reposted as a
                    // RoomStatusChangedEvent for other subscribers.
                    EventBus.getDefault().post(RoomStatusChangedEvent(baseCustemMsgBean))

                } else if (baseCustemMsgBean is FollowAnchorBean) {
                    val chatBean = ChatBean()
                    val data = baseCustemMsgBean.data
                    // A follow notice needs non-empty data not yet in sentFollowUids. The level
                    // falls back to 1 when it is missing or 0, so for example userLevel 0 is shown
                    // as level 1.
                    if (!TextUtils.isEmpty(data) && !sentFollowUids.contains(data)) {
                        chatBean.nickname = data
                        chatBean.type = 4
                        chatBean.level =
                            if (baseCustemMsgBean.userLevel != null && baseCustemMsgBean.userLevel != 0) baseCustemMsgBean.userLevel else 1
                        addChatMessage(chatBean, null, !scrolledUp)
                        // data cannot be null here because the isEmpty check above has already
                        // passed.
                        sentFollowUids.add(data!!)
                    }

                } else if (baseCustemMsgBean is AnchorRecommendBean) {
                    Log.e("", baseCustemMsgBean.data.toString())
                    // The bean's data is a JSON string parsed into an AnchorHitRateListBeanItem,
                    // which fills the recommendation card. If parsing yields null the card is left
                    // as it was, but the hide countdown still restarts below.
                    val anchorBetInfo = JSON.parseObject(
                        baseCustemMsgBean.data, AnchorHitRateListBeanItem::class.java
                    )
                    if (anchorBetInfo != null) {
                        // The card starts in its locked layout: lock icon and label shown, bet
                        // name and value hidden. checkType and the exposure result below may
                        // unlock it.
                        showLockViews(false)
                        val titlePrefix = if (anchorBetInfo.matchType != 1) "" else ""
                        findChildView<ImageView>(R.id.ivAnchor)!!.visibility = View.VISIBLE
                        findChildView<TextView>(R.id.tvTitle)!!.text =
                            titlePrefix + anchorBetInfo.title
                        findChildView<TextView>(R.id.tvBetType)!!.text =
                            anchorBetInfo.playTypeStr
                        findChildView<TextView>(R.id.tvTeamName)!!.text =
                            anchorBetInfo.homeName + "" + anchorBetInfo.awayName
                        findChildView<TextView>(R.id.tvBetValue)!!.text =
                            anchorBetInfo.handcp
                        if (anchorBetInfo.gtime != null) {
                            // gtime is in seconds and Date needs milliseconds, so 1700 becomes
                            // 1,700,000 ms before formatting.
                            val mid: Long = anchorBetInfo.gtime!! * 1000L
                            val date = Date(mid)
                            val res: String = SimpleDateFormat("").format(date)
                            findChildView<TextView>(R.id.tvPlayTime)!!.text =
                                anchorBetInfo.league + " " + res
                        }
                        // checkType 1 unlocks the card at once. Types 2, 3 and 4 keep it locked
                        // with their own label, and type 4 shows the money amount. Any other value
                        // leaves the lock label as it was.
                        when (anchorBetInfo.checkType) {
                            1 -> {
                                showLockViews(true)
                            }
                            2 -> {
                                findChildView<TextView>(R.id.tvLock)!!.text = ""
                            }
                            3 -> {
                                findChildView<TextView>(R.id.tvLock)!!.text = ""
                            }
                            4 -> {
                                findChildView<TextView>(R.id.tvLock)!!.text =
                                    "${anchorBetInfo.money}"
                            }
                        }
                        findChildView<View>(R.id.in_data)!!.visibility = View.VISIBLE
                        //关闭推荐数据弹框
                        findChildView<ImageView>(R.id.iv_close_result_data)?.setOnClickListener {
                            onCloseResultData(it)
                        }
                        // A non-empty exposureItemResult, set by the
                        // LIVE_DETAIL_SHOW_EXPOSURE_LIST_ITEM_RESULT event, shows that text as
                        // already unlocked. Otherwise tapping rlLook starts the unlock flow for
                        // this item through onLookClick.
                        if (exposureItemResult.isNotEmpty()) {
                            showLockViews(true)
                            findChildView<TextView>(R.id.tvBetName)!!.text =
                                exposureItemResult
                        } else {
                            findChildView<RelativeLayout>(R.id.rlLook)!!
                                .setOnClickListener {
                                    onLookClick(
                                        anchorBetInfo,
                                        it
                                    )
                                }
                        }
                    }
                    // Each recommendation message restarts the 60 s countdown that later hides the
                    // card.
                    countdownTimer?.start()


                } else if (baseCustemMsgBean is WithdrawMsgBean) {
                    // A withdraw notice removes one matching text or emoji row.
                    removeWithdrawnMessage(baseCustemMsgBean)

                } else if (baseCustemMsgBean is userGiftGivingBean) {
                    // A gift from another user is shown only in portrait, only when it names a
                    // gift and a room, and only for this room. The current user's own gifts are
                    // shown locally by onSendGiftClick instead.
                    val isLandscape = context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE
                    if (!isLandscape && baseCustemMsgBean.giftId != null && baseCustemMsgBean.roomId != null) {
                        if (baseCustemMsgBean.roomId == roomInfo?.room_id) {
                            if (baseCustemMsgBean.uid != UserSession.instance.getUserInfo()?.uid) {
                                // GiftCache turns the gift id into a GiftBean, possibly
                                // asynchronously. An unknown id, for which the callback gets null,
                                // shows nothing.
                                GiftCache.fetchGift(baseCustemMsgBean.giftId!!) { gift -> if (gift != null) showReceivedGift(baseCustemMsgBean, gift) }
                            }
                        }
                    }

                } else if (baseCustemMsgBean is RoomSweepstakesBean) {
                    // Type 7 rows carry a prize name, type 8 rows an anchor nickname and type 9
                    // rows a prediction title, each with the acting user's nickname. These rows
                    // are added without scrolling the list.
                    val chatBean = ChatBean(baseCustemMsgBean.prizeName, 7)
                    chatBean.nickname = baseCustemMsgBean.nickname
                    addChatMessage(chatBean)

                } else if (baseCustemMsgBean is RoomSweepstakesStartBean) {
                    if (baseCustemMsgBean.endTime != null) {
                        // endTime is in seconds. If it is 1000 and now is 995,000 ms, the delay is
                        // 5000 ms and the countdown shows. At 998,000 ms only 2000 ms remain and
                        // nothing is shown, because draws with 3 s or less left are skipped.
                        val delayTime = baseCustemMsgBean.endTime!! * 1000 - System.currentTimeMillis()
                        if (delayTime > 3000) {
                            showLuckDrawCountdown(delayTime)
                        }
                    }

                } else if (baseCustemMsgBean is BuyRecommendBean) {
                    val chatBean = ChatBean(baseCustemMsgBean.anchorNickName, 8)
                    chatBean.nickname = baseCustemMsgBean.userNickName
                    addChatMessage(chatBean)

                } else if (baseCustemMsgBean is UserPrediction) {
                    val chatBean = ChatBean(baseCustemMsgBean.title, 9)
                    chatBean.uid = baseCustemMsgBean.userId
                    chatBean.nickname = baseCustemMsgBean.nickName
                    chatBean.content = baseCustemMsgBean.content
                    addChatMessage(chatBean)
                } else if (baseCustemMsgBean is TeamSupportChanged) {
                    updateSupportCounts(
                        baseCustemMsgBean.homeSupportNum,
                        baseCustemMsgBean.awaySupportNum
                    )
                } else if (baseCustemMsgBean is GiveRedEnvelopesOnRoomNotify) {
                    // A red-envelope notice adds a type 10 row unless the same id already appears
                    // among the first 100 adapter rows. It also feeds the badge, but only when uid
                    // and userLevel are both present.
                    if (baseCustemMsgBean.redEnvelopesId != null) {
                        val redEnvelopesId = baseCustemMsgBean.redEnvelopesId!!.toLong()
                        //去重
                        if (!containsRedEnvelope(redEnvelopesId, 100)) {
                            val chatBean = ChatBean(
                                baseCustemMsgBean.uid.toString(),
                                baseCustemMsgBean.nickname,
                                baseCustemMsgBean.userImg,
                                baseCustemMsgBean.userLevel,
                                baseCustemMsgBean.title,
                                10
                            )
                            chatBean.redEnvelopesId = redEnvelopesId
                            // The row scrolls into view only when the user has not scrolled up,
                            // like ordinary text.
                            addChatMessage(chatBean, null, !scrolledUp)

                            if (baseCustemMsgBean.uid != null && baseCustemMsgBean.userLevel != null) {
                                // The badge log is built from the same notice. Its time field is
                                // the new row's createTime divided by 1000, so it uses a unit 1000
                                // times coarser than the row's own timestamp.
                                val redEnvelopesLog = RedEnvelopesLogBean(
                                    baseCustemMsgBean.endTime,
                                    baseCustemMsgBean.redEnvelopesId,
                                    0,
                                    baseCustemMsgBean.title,
                                    baseCustemMsgBean.type,
                                    CommunityUserInfoBean(
                                        baseCustemMsgBean.nickname,
                                        baseCustemMsgBean.uid!!,
                                        baseCustemMsgBean.userImg,
                                        baseCustemMsgBean.userLevel!!
                                    ),
                                    chatBean.createTime / 1000
                                )
                                redEnvelopeLogs.add(redEnvelopesLog)
                                // Recomputing the badge sorts the pending list, drops expired
                                // entries and restarts the countdown for the earliest one.
                                updateRedEnvelopeBadge()
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
    /**
     * The bet text chosen from the exposure list, filled by the
     * LIVE_DETAIL_SHOW_EXPOSURE_LIST_ITEM_RESULT event. An empty value means no result is known,
     * so AnchorRecommendBean cards stay locked.
     */
    var exposureItemResult = ""

    // 键盘弹出/收起监听
    val keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Detects the soft keyboard from layout changes. It compares the root view's height with
        // the visible window frame, and a gap wider than a dimension resource counts as the
        // keyboard being open.
        val inputDialog = findChildView<RelativeLayout>(R.id.rlInputDialog)
        if (inputDialog != null) {
            val rect = Rect()
            inputDialog.getWindowVisibleDisplayFrame(rect)
            // With a root height of 2000 px and a visible frame of 1200 px, the gap is 800 px. If
            // that is larger than the threshold, the keyboard counts as shown.
            val heightDiff = inputDialog.rootView.height - (rect.bottom - rect.top)
            val threshold = inputDialog.context.resources.getDimension(2131165348)
            // keyboardShown makes each open or close act once rather than on every layout pass.
            // When the keyboard opens, the exposure and luck-draw buttons are hidden, the list
            // goes to the bottom and both panels close.
            if (!keyboardShown && heightDiff > threshold) {
                findChildView<ImageView>(R.id.ivExposureList)!!.visibility = View.GONE
                findChildView<ImageView>(R.id.ivLuckDraw)!!.visibility = View.GONE
                keyboardShown = true
                scrollToBottom()
                hideEmojiPanel()
                hideGiftPanel()
            } else if (keyboardShown && heightDiff < threshold) {
                // On close, the two anchor buttons come back only if the signed-in user's uid, as
                // a string, equals the anchor's uid and luck draw is enabled. Otherwise they stay
                // hidden, and the gift-number input is closed in either case.
                if (anchor?.uid.toString() == UserSession.instance.getUserInfo()?.uid.toString() && luckDrawEnabled) {
                    findChildView<ImageView>(R.id.ivExposureList)!!.visibility = View.VISIBLE
                    findChildView<ImageView>(R.id.ivLuckDraw)!!.visibility = View.VISIBLE
                } else {
                    findChildView<ImageView>(R.id.ivExposureList)!!.visibility = View.GONE
                    findChildView<ImageView>(R.id.ivLuckDraw)!!.visibility = View.GONE
                }
                keyboardShown = false
                hideGiftNumInput()
            }
        }
    }

    /**
     * Displays a gift received from another user. The sender's details are joined with the catalog
     * GiftBean, shown in the vertical gift list and in a type 6 chat row. A missing giftNum counts
     * as 1.
     */
    fun showReceivedGift(bean: userGiftGivingBean, gift: GiftBean) {
        val exGiftBean = ExGiftBean()
        exGiftBean.uid = bean.uid
        exGiftBean.nickname = bean.nickname
        exGiftBean.userImg = bean.userImg
        exGiftBean.roomId = bean.roomId
        exGiftBean.giftNum = bean.giftNum ?: 1
        exGiftBean.id = gift.id
        exGiftBean.name = gift.name
        exGiftBean.staticImg = gift.staticImg
        exGiftBean.dynamicImg = gift.dynamicImg
        exGiftBean.giftLevel = gift.giftLevel
        exGiftBean.backgroundColor = gift.backgroundColor
        exGiftBean.priority = gift.priority
        findChildView<GiftListView>(R.id.glvVerGiftListView)?.addGift(exGiftBean)
        // The full-screen effect is posted only for gifts whose level is not 1 and which have a
        // dynamic image. Level 1 gifts appear only in the gift list and the chat.
        if (exGiftBean.giftLevel != 1 && !TextUtils.isEmpty(exGiftBean.dynamicImg)) {
            EventBus.getDefault().post(PlayFullScreenGift(exGiftBean))
        }
        val chatBean = ChatBean(bean.uid, bean.nickname, bean.userImg, bean.userLevel, null, 6)
        chatBean.giftImg = exGiftBean.staticImg
        chatBean.giftNum = exGiftBean.giftNum
        addChatMessage(chatBean, null, !scrolledUp)
    }

    /**
     * Shows the card in its unlocked layout, with the chosen side as the bet name.
     */
    fun showUnlockedBet(choseSide: String) {
        showLockViews(true)
        findChildView<TextView>(R.id.tvBetName)?.text = choseSide
    }

    /**
     * Opens the lucky-draw H5 page with the room id, or 0 when the room is unknown, and the user
     * flag.
     */
    fun openLuckDraw(roomId: Long?, userFlag: String) {
        val intent = Intent(attachedContext, H5Activity::class.java)
        intent.putExtra("H5_ROOM_ID", roomId ?: 0L)
        intent.putExtra("H5_USER_FLAG", userFlag)
        attachedContext.startActivity(intent)
    }

    /**
     * Cancelling the countdown first keeps its onFinish from firing later. The card is then hidden
     * at once.
     */
    fun onCloseResultData(view: View) {
        countdownTimer?.cancel()
        findChildView<View>(R.id.in_data)?.visibility = View.GONE
    }

    /**
     * Starts the unlock flow for a recommendation card. Guests get a login request instead. For
     * signed-in users, checkType 1 needs no request, since that card is already unlocked.
     */
    fun onLookClick(item: AnchorHitRateListBeanItem, view: View) {
        countdownTimer?.cancel()
        findChildView<View>(R.id.in_data)?.visibility = View.VISIBLE
        if (UserSession.instance.hasUserInfo()) {
            if (item.checkType != 1) {
                // checkType 2 sends isCheck 0, and every other value, including null, sends 1.
                // With the item attached, a reply with no chosen side opens showUnlockDialog.
                checkBuyRecommend(item._id.toString(), if (item.checkType != 2) 1 else 0, item)
            }
        } else if (context is Activity) {
            EventBus.getDefault().post(LiveDetailRequestLoginEvent())
        }
    }

    /**
     * Runs when checkBuyRecommend finds no chosen side. checkType 4 asks to pay, type 3 asks for a
     * secret key, type 2 asks the user to follow the anchor, and null or any other value does
     * nothing.
     */
    fun showUnlockDialog(item: AnchorHitRateListBeanItem) {
        val checkType = item.checkType
        if (checkType == null || checkType != 2) {
            if (checkType == null || checkType != 3) {
                if (checkType != null && checkType == 4) {
                    val content = "是否支付<font color='#0080FF'>" + item.money + "Q券</font>"
                    val dialog = MessageDialog(attachedContext, content)
                    dialog.setConfirmListener {
                        // The confirmed purchase passes no item, so if the reply still has no
                        // chosen side no second dialog opens. The hide countdown restarts.
                        checkBuyRecommend(item._id.toString(), 0, null)
                        countdownTimer?.start()
                    }
                    priceDialog = dialog
                    dialog.show()
                }
            } else {
                val dialog = SecretKeyDialog(attachedContext, item.remark.toString(), item._id.toString(), false)
                dialog.setListener(object : SecretKeyDialog.VerifyListener {
                    // A verified key returns the unlocked bet text, which is shown directly.
                    override fun onSuccess(data: String) = showUnlockedBet(data)

                    override fun onVerified(data: AnchorDynamicDetailBean) {
                    }
                })
                dialog.show()
            }
        } else {
            // A user who already follows the anchor buys at once. Otherwise a confirm dialog
            // offers followAnchor, which is passed the recommendation's _id.
            if (userRelationship?.followed == true) {
                checkBuyRecommend(item._id.toString(), 0, null)
            } else {
                val dialog = ConfirmDialog(attachedContext)
                val string = getString(2131821072)
                dialog.setContent(string)
                dialog.contentTextSize = 14.0f
                dialog.setCancelText("")
                dialog.setOkText("")
                dialog.setListener(object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() = followAnchor(item._id)
                })
                dialog.show()
            }
        }
    }

    /**
     * Removes one withdrawn text or emoji row, scanning from the newest. A row with a msgSeq
     * matches only on msgSeq, while a row without one matches on the same uid and the same text.
     */
    fun removeWithdrawnMessage(bean: WithdrawMsgBean?) {
        if (bean != null && !TextUtils.isEmpty(bean.msgSeq)) {
            val list = chatAdapter?.data
            if (list != null) {
                for (i in list.size - 1 downTo 0) {
                    val item = list[i]
                    val type = item.itemType
                    if (type == 1 || type == 5) {
                        val chatBean = item.chatBean
                        if (chatBean != null) {
                            val msgSeq = chatBean.msgSeq
                            if (msgSeq != null) {
                                if (msgSeq == bean.msgSeq) {
                                    // Only the first match is removed before returning, so an
                                    // identical text posted twice loses only its newest copy.
                                    list.remove(item)
                                    chatAdapter?.notifyItemRemoved(i)
                                    return
                                }
                            } else if (chatBean.uid == bean.userId && chatBean.text == bean.text) {
                                list.remove(item)
                                chatAdapter?.notifyItemRemoved(i)
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds a row on the chat list's message queue, so the change runs on the UI thread after
     * pending layout work. If the list view does not exist yet, the row is dropped. The scroll
     * flag defaults to false.
     */
    fun addChatMessage(chatBean: ChatBean, index: Int? = null, scroll: Boolean? = false) {
        findChildView<RecyclerView>(R.id.rvChatRecyclerView)?.post {
            val uid = chatBean.uid
            // A row whose uid equals the anchor's uid is marked as the anchor's, which the adapter
            // can use for styling.
            if (uid != null && uid == anchor?.uid?.toString()) {
                chatBean.isAnchor = true
            }
            // 欢迎消息只保留一条，替换最近5条中的旧欢迎消息
            if (chatBean.type == 3) {
                val data = chatAdapter?.data
                if (data != null) {
                    // Only the newest five rows are searched for an earlier entry row. With 12
                    // rows the scan covers indexes 7 to 11, and with 3 rows it covers 0 to 2. An
                    // older entry row outside that window stays, and a new one is appended.
                    var i = if (data.size > 5) data.size - 5 else 0
                    val size = data.size
                    while (i < size) {
                        val item = data[i]
                        if (item.chatBean?.type == 3) {
                            // Swapping the bean in the existing item and notifying that one
                            // position replaces the old entry notice in place, without growing the
                            // list.
                            item.chatBean = chatBean
                            chatAdapter?.notifyItemChanged(i)
                            return@post
                        }
                        i++
                    }
                }
            }
            val item = ChatMessageAdapter.ChatItem(chatBean.type)
            item.chatBean = chatBean
            // A null index appends. Otherwise the row is inserted at that position, which must be
            // between 0 and the current size.
            if (index == null) {
                chatAdapter?.addData(item)
            } else {
                chatAdapter?.addData(index, item)
            }
            if (scroll == true) {
                // The scroll runs 100 ms after the insertion, and scrollToBottom posts again. So
                // the target position takes the new row into account.
                findChildView<RecyclerView>(R.id.rvChatRecyclerView)?.postDelayed({ scrollToBottom() }, 100L)
            }
        }
    }

    /**
     * Handles the red-packet editor's result. Only RESULT_OK is used, and the two Serializable
     * extras are read with safe casts, so a missing or wrong-typed extra becomes null.
     */
    fun onEditRedPacketResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val params = result.data?.getSerializableExtra("red_packet_params") as? GetRedEnvelopesParams
            val bean = result.data?.getSerializableExtra("red_packet_result") as? GetRedEnvelopesBean
            if (bean != null) {
                val logId = bean.logId
                if (logId != null) {
                    val redEnvelopesId = logId.toLong()
                    // The sender's own red envelope gets a type 10 row unless its id is already
                    // among the first 100 rows, which happens when the group notification got
                    // there first.
                    if (!containsRedEnvelope(redEnvelopesId, 100)) {
                        val userInfo = UserSession.instance.getUserInfo()
                        if (userInfo != null) {
                            val chatBean = ChatBean(userInfo, params?.title, 10)
                            chatBean.redEnvelopesId = redEnvelopesId
                            addChatMessage(chatBean, null, true)
                        }
                    }
                }
            }
            val remaining = findChildView<TextView>(R.id.tvRemainderDiamondNum)?.text?.toString()
            if (remaining != null && bean != null && bean.userBalance != null) {
                val balance = remaining.toLongOrNull() ?: return // the gift panel's balance not loaded yet
                // The balance is only ever lowered here. A display of 500 with userBalance 300
                // becomes 300, while a display of 200 stays unchanged.
                if (bean.userBalance < balance) {
                    findChildView<TextView>(R.id.tvRemainderDiamondNum)!!.text = bean.userBalance.toString()
                }
            }
        }
    }

    /**
     * Hides the announcement for this view only, since nothing here writes
     * KeyAccessChecker.announcementClosed, and records a close event in the statistics service.
     */
    fun onAnnouncementCloseClick(view: View) {
        findChildView<LinearLayout>(R.id.llAnnouncementContainer)?.visibility = View.GONE
        StatService.onEvent(attachedContext, "Closure", "")
    }

    /**
     * Closes the keyboard, then posts LIVE_DETAIL_SHOW_EXPOSURE_LIST so a subscriber elsewhere can
     * open the list.
     */
    fun onExposureListClick(view: View) {
        StatService.onEvent(attachedContext, "DryingTips", "")
        val exposureView = findChildView<ImageView>(R.id.ivExposureList)
        if (exposureView != null) {
            try {
                val imm = exposureView.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(exposureView.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        EventBus.getDefault().post(EventMsg("LIVE_DETAIL_SHOW_EXPOSURE_LIST", null))
    }

    /**
     * Handles taps on one child view of a chat row, chosen by its resource id. For text and emoji
     * rows, a signed-in user gets ChatUserMenuDialog, and a guest gets a login request.
     */
    fun onChatUserClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == 2131298030) {
            val item = adapter.data[position] as? ChatMessageAdapter.ChatItem
            if (item != null) {
                val type = item.itemType
                if ((type == 1 || type == 5) && context != null) {
                    if (UserSession.instance.hasUserInfo()) {
                        if (item.chatBean != null && roomInfo != null) {
                            ChatUserMenuDialog(requireContext(), roomInfo!!, item.chatBean!!, 1) { uid: String ->
                                if (!TextUtils.isEmpty(uid)) {
                                    removeUserMessages(uid)
                                }
                            }.show()
                        }
                    } else if (context is Activity) {
                        EventBus.getDefault().post(LiveDetailRequestLoginEvent())
                    }
                }
            }
        }
    }

    /**
     * Handles taps on another child view of a chat row, chosen by its resource id, and only for
     * red-envelope rows (type 10). An already opened envelope shows a toast. Otherwise
     * RedPacketDialog opens with the follow state.
     */
    fun onChatItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == 2131296489) {
            val item = adapter.data[position] as? ChatMessageAdapter.ChatItem
            if (item != null && item.itemType == 10 && context != null) {
                if (UserSession.instance.hasUserInfo()) {
                    val chatBean = item.chatBean
                    if (chatBean != null) {
                        if (chatBean.redEnvelopesOpened) {
                            ToastUtils.showToast(2131821517)
                        } else {
                            val redBean = item.chatBean
                            RedPacketDialog(
                                requireContext(),
                                redBean?.redEnvelopesId,
                                redBean?.type,
                                redBean?.text,
                                redBean?.nickname,
                                anchor?.uid,
                                userRelationship?.followed == true
                            ).show()
                        }
                        // The keyboard is closed after either outcome, so it does not cover the
                        // dialog or the list.
                        try {
                            val imm = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            imm?.hideSoftInputFromWindow(view.windowToken, 0)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else if (context is Activity) {
                    EventBus.getDefault().post(LiveDetailRequestLoginEvent())
                }
            }
        }
    }

    /**
     * Toggles the gift panel, and records a statistics event on every tap.
     */
    fun onGiftButtonClick(view: View) {
        val giftGroup = findChildView<LinearLayout>(R.id.clGiftLayoutGroup)
        if (giftGroup != null && giftGroup.visibility == View.VISIBLE) {
            hideGiftPanel()
        } else {
            showGiftPanel(null)
        }
        StatService.onEvent(context, "Gift", "")
    }

    fun onConfirmGiftNum(view: View) {
        val input = findChildView<AppCompatEditText>(R.id.acetGiftInput)
        // A null input turns into the text "null", which the pattern below rejects like any other
        // non-numeric text.
        val num = (input?.text).toString()
        // a whole positive number of gifts
        if (num.isEmpty() || !Pattern.compile("^[1-9]\\d{0,8}$").matcher(num).matches()) {
            ToastUtils.showToast(2131821484)
            return
        }
        hideGiftNumInput()
        showGiftPanel(num.toInt())
    }

    /**
     * When a guest focuses the chat input, focus moves to the gift button so the input cannot be
     * typed in, and a login request is posted. Each focus gain also records a statistics event.
     */
    fun onChatInputFocusChange(view: View, hasFocus: Boolean) {
        if (hasFocus) {
            if (!UserSession.instance.hasUserInfo()) {
                findChildView<ImageView>(R.id.ivPushGift)?.isFocusable = true
                findChildView<ImageView>(R.id.ivPushGift)?.isFocusableInTouchMode = true
                findChildView<ImageView>(R.id.ivPushGift)?.requestFocus()
                if (context != null && context is Activity) {
                    EventBus.getDefault().post(LiveDetailRequestLoginEvent())
                }
            }
            StatService.onEvent(context, "ChatBox", "点半屏聊天框")
        }
    }

    /**
     * Handles only the keyboard's send action, and always returns true, so every editor action is
     * consumed.
     */
    fun onChatEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            val text = (view?.text).toString()
            if (!TextUtils.isEmpty(text)) {
                hideSoftKeyboardFromEmoji()
                try {
                    val userInfo = UserSession.instance.getUserInfo()
                    if (userInfo != null) {
                        // SpamGuard can refuse the text, and then nothing is sent and the input
                        // keeps its text. Sent text carries the saved team prefix, and the same
                        // prefixed text is added locally as a type 1 row.
                        if (SpamGuard.canSend(text)) {
                            val content = withSupportPrefix(text)
                            sendGroupText(roomInfo?.room_id?.toString(), content)
                            view?.text = ""
                            addChatMessage(ChatBean(userInfo, content, 1), null, true)
                            findChildView<ImageView>(R.id.ivChatBackToBottom)?.visibility = View.GONE
                        }
                    } else if (context != null && context is Activity) {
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
     * Toggles the emoji panel, and guests get a login request instead. The adapter, a 5-column
     * grid, spacing and click handler are set up only the first time, so they are not added again
     * on later openings.
     */
    fun onEmojiButtonClick(view: View) {
        val emojiLayout = findChildView<RecyclerView>(R.id.rvEmojiLayout)
        if (emojiLayout != null && emojiLayout.visibility == View.VISIBLE) {
            hideEmojiPanel()
        } else if (!UserSession.instance.hasUserInfo()) {
            if (context != null && context is Activity) {
                EventBus.getDefault().post(LiveDetailRequestLoginEvent())
            }
        } else {
            prepareBottomPanel()
            findChildView<RecyclerView>(R.id.rvEmojiLayout)?.visibility = View.VISIBLE
            // DataBtnVisibleChanged(false) tells subscribers a bottom panel now covers the area.
            // hideEmojiPanel posts true when it closes.
            EventBus.getDefault().post(DataBtnVisibleChanged(false))
            if (findChildView<RecyclerView>(R.id.rvEmojiLayout)?.adapter == null) {
                val adapter = EmojiAdapter()
                adapter.setList(EmojiCache.getAllEmoji())
                findChildView<RecyclerView>(R.id.rvEmojiLayout)?.adapter = adapter
                findChildView<RecyclerView>(R.id.rvEmojiLayout)?.layoutManager = GridLayoutManager(context, 5)
                findChildView<RecyclerView>(R.id.rvEmojiLayout)?.addItemDecoration(
                    ItemSpacingDecoration(context, 2131165710, 2131165710, 2131165710)
                )
                adapter.setOnItemClickListener { emojiAdapter, itemView, position ->
                    onEmojiItemClick(emojiAdapter, itemView, position)
                }
            }
            StatService.onEvent(attachedContext, "Expression", "")
        }
    }

    /**
     * Closes the keyboard, then asks a subscriber to show the prediction view through
     * LIVE_DETAIL_SHOW_PROPHESY, or posts a login request for guests.
     */
    fun onProphetClick(view: View) {
        try {
            val imm = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (UserSession.instance.hasUserInfo()) {
            EventBus.getDefault().post(EventMsg("LIVE_DETAIL_SHOW_PROPHESY", null))
        } else if (context is Activity) {
            EventBus.getDefault().post(LiveDetailRequestLoginEvent())
        }
    }

    /**
     * Opens the red-packet editor for this room through editRedPacketLauncher. With no roomInfo
     * nothing opens, and guests get a login request.
     */
    fun onSendRedPacketClick(view: View) {
        if (UserSession.instance.hasUserInfo()) {
            val room = roomInfo
            if (room != null) {
                val intent = Intent(context, EditRedPacketActivity::class.java)
                intent.putExtra("ANCHOR_ROOM_ID", room.room_id)
                editRedPacketLauncher.launch(intent, null)
            }
        } else if (context is Activity) {
            EventBus.getDefault().post(LiveDetailRequestLoginEvent())
        }
    }

    /**
     * Asks the anchor to confirm and then posts startSweepstakes. The response goes to
     * IgnoreResultCallback, and nothing in this method changes the view.
     */
    fun onLuckDrawClick(view: View) {
        val dialog = ConfirmDialog(attachedContext)
        dialog.setTitle("发起抽奖邀请")
        dialog.setContent("主播每日可发起一次抽奖机会，抽奖限时30分钟是否确定发起当前直播间抽奖")
        dialog.contentColor = resources.getColor(2131099949)
        dialog.setCancelText("")
        dialog.setOkText("")
        dialog.setListener(object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                LiveApi.instance.postRequestDefault(context, "live-api/v1.5.9/startSweepstakes", null, IgnoreResultCallback(BaseResult::class.java))
            }
        })
        dialog.show()
    }

    /**
     * Sends the tapped emoji the same way as typed text, with the team prefix and a SpamGuard
     * check, and adds it locally as a type 5 row. The panel closes first, even when sending is
     * refused.
     */
    fun onEmojiItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        try {
            hideEmojiPanel()
            val emoji = adapter.data[position] as EmojiBean
            val userInfo = UserSession.instance.getUserInfo()
            if (userInfo != null) {
                val code = emoji.code
                if (SpamGuard.canSend(code)) {
                    val content = withSupportPrefix(code)
                    sendGroupText(roomInfo?.room_id?.toString(), content)
                    addChatMessage(ChatBean(userInfo, content, 5), null, true)
                    findChildView<ImageView>(R.id.ivChatBackToBottom)?.visibility = View.GONE
                }
            } else if (context != null && context is Activity) {
                EventBus.getDefault().post(LiveDetailRequestLoginEvent())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 合并历史聊天与红包记录，按时间插入到当前列表
    fun mergeHistory(historyList: List<ChatHistoryBean>?, redEnvelopeList: List<RedEnvelopesLogBean>?) {
        // Does nothing when both lists are null or empty. History rows without a nickname or from
        // banned users are skipped, as are red-envelope logs without userInfo.
        if (!(historyList == null || historyList.isEmpty()) || !(redEnvelopeList == null || redEnvelopeList.isEmpty())) {
            val chatBeans = ArrayList<ChatBean>()
            if (historyList != null) {
                for (his in historyList) {
                    val chatBean: ChatBean?
                    if (TextUtils.isEmpty(his.nickName) || ChatImManager.isBanned(his.userId)) {
                        chatBean = null
                    } else {
                        val text = his.text
                        chatBean = ChatBean(
                            his.msgSeq,
                            his.userId,
                            his.nickName,
                            his.avatar,
                            his.userLevel,
                            text,
                            if (EmojiCache.isEmoji(text)) 5 else 1
                        )
                        val uid = chatBean.uid
                        if (uid != null && uid == anchor?.uid?.toString()) {
                            chatBean.isAnchor = true
                        }
                        // History rows get the server's message time as createTime, so they can be
                        // ordered with live rows that already use createTime.
                        chatBean.createTime = his.msgTime
                    }
                    if (chatBean != null) {
                        chatBeans.add(chatBean)
                    }
                }
            }
            if (redEnvelopeList != null) {
                for (log in redEnvelopeList) {
                    val userInfo = log.userInfo
                    val chatBean: ChatBean?
                    if (userInfo == null) {
                        chatBean = null
                    } else {
                        chatBean = ChatBean(
                            userInfo.uid.toString(),
                            userInfo.nickname,
                            userInfo.userImg,
                            userInfo.userLevel,
                            log.title,
                            10
                        )
                        chatBean.createTime = log.msgTime
                        chatBean.redEnvelopesId = log.id
                        // A log whose isReceived is 1 becomes a row that already shows as opened,
                        // so tapping it shows the toast instead of the dialog.
                        chatBean.redEnvelopesOpened = log.isReceived == 1
                    }
                    if (chatBean != null) {
                        chatBeans.add(chatBean)
                    }
                }
            }
            // Sorted from oldest to newest, then inserted from the newest down. Each one goes
            // before the first type 1, 5 or 10 row whose time is the same or later, so rows of
            // other types never act as insertion points.
            chatBeans.sortBy { it.createTime }
            if (chatBeans.isNotEmpty()) {
                var items: MutableList<ChatMessageAdapter.ChatItem>? = chatAdapter?.data
                for (i in chatBeans.size - 1 downTo 0) {
                    try {
                        val hisChatBean = chatBeans[i]
                        if (items == null) {
                            items = ArrayList()
                        }
                        // With [welcome, live t=50] and history t=30 and t=10: t=30 is inserted at
                        // index 1 before live 50, and t=10 then goes before t=30. The result is
                        // [welcome, h10, h30, live50]. If the list was empty, the newest is
                        // appended first.
                        if (items.isNotEmpty()) {
                            val item = ChatMessageAdapter.ChatItem(hisChatBean.type)
                            item.chatBean = hisChatBean
                            var insertIndex = items.size
                            val size = items.size
                            for (j in 0 until size) {
                                val data = items[j]
                                if (data.chatBean != null) {
                                    val type = data.chatBean!!.type
                                    if (type == 1 || type == 5 || type == 10) {
                                        if (data.chatBean!!.createTime.toLong() >= hisChatBean.createTime.toLong()) {
                                            insertIndex = j
                                            break
                                        }
                                    }
                                }
                            }
                            items.add(insertIndex, item)
                            continue
                        }
                        val item = ChatMessageAdapter.ChatItem(hisChatBean.type)
                        item.chatBean = hisChatBean
                        items.add(item)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // items is normally the adapter's own list, changed in place above, and setList
                // hands it back so the adapter redraws everything at once before the scroll.
                chatAdapter?.setList(items)
                scrollToBottom()
            }
        }
    }

    /**
     * Swaps the gift panel for the number input. hideGiftPanel shows the chat input bar again, and
     * this method hides it once more, then focuses the number field and opens the keyboard. It
     * returns false, so the touch is not consumed.
     */
    fun onGiftNumTouch(): Boolean {
        hideGiftPanel()
        val numContainer = findChildView<LinearLayout>(R.id.llInputNumContainer)
        if (!(numContainer != null && numContainer.visibility == View.VISIBLE)) {
            prepareBottomPanel()
            findChildView<LinearLayout>(R.id.llInputNumContainer)?.visibility = View.VISIBLE
            findChildView<RelativeLayout>(R.id.rlInputDialog)?.visibility = View.GONE
            findChildView<EditText>(R.id.acetGiftInput)?.requestFocus()
            val giftInput = findChildView<AppCompatEditText>(R.id.acetGiftInput)
            if (giftInput != null) {
                try {
                    val imm = giftInput.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    imm?.showSoftInput(giftInput, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return false
    }

    fun onSendGiftClick(view: View) {
        try {
            // Any count text that is not a number throws here, and the catch below skips the
            // purchase completely.
            val giftNum = findChildView<TextView>(R.id.tvSendGiftNum)?.text?.toString()?.toInt()
            val roomId = roomInfo?.room_id
            val gift = giftAdapter?.getSelectedItem()
            val userInfo = UserSession.instance.getUserInfo()
            if (giftNum != null && roomId != null && gift != null && userInfo != null) {
                // The gift is shown and announced only after buyGift succeeds. The local gift-list
                // entry, the full-screen effect and the type 6 row follow the same rules as for
                // gifts received from others.
                LiveApi.instance.buyGift(context, giftNum, gift.id.toLong(), roomId, object : ResultCallback<BaseResult>(BaseResult::class.java) {
                    override fun handleData(response: BaseResult) {
                        val exGiftBean = ExGiftBean(userInfo, gift)
                        exGiftBean.roomId = roomId
                        exGiftBean.giftNum = giftNum
                        findChildView<GiftListView>(R.id.glvVerGiftListView)?.addGift(exGiftBean)
                        if (exGiftBean.giftLevel != 1 && !TextUtils.isEmpty(exGiftBean.dynamicImg)) {
                            EventBus.getDefault().post(PlayFullScreenGift(exGiftBean))
                        }
                        val chatBean = ChatBean()
                        val nickname = exGiftBean.nickname
                        if (!TextUtils.isEmpty(nickname) && exGiftBean.uid != null) {
                            chatBean.nickname = nickname
                            chatBean.type = 6
                            chatBean.level = UserSession.instance.getUserInfo()?.level
                            chatBean.giftImg = exGiftBean.staticImg
                            chatBean.giftNum = exGiftBean.giftNum
                            addChatMessage(chatBean, null, true)
                        }
                        try {
                            val remaining = findChildView<TextView>(R.id.tvRemainderDiamondNum)?.text?.toString()
                            if (remaining != null && gift.price != null) {
                                // The displayed balance falls by count × price and stops at zero.
                                // For example, 100 − 3 × 20 = 40, while 50 − 3 × 20 shows 0. If
                                // the balance text cannot be parsed, the real balance is fetched
                                // again.
                                val left = Integer.parseInt(remaining) - giftNum * gift.price.toInt()
                                findChildView<TextView>(R.id.tvRemainderDiamondNum)!!.text =
                                    (if (left < 0) 0 else left).toString()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            loadRemainingDiamonds()
                        }
                    }

                    override fun onFailure(code: Int?, msg: String?) {
                        // Failure code 10001 opens a dialog with the server message that offers
                        // the task centre. Every other failure goes to the base callback's default
                        // handling.
                        if (code == null || code != 10001) {
                            super.onFailure(code, msg)
                        } else {
                            val dialog = ConfirmDialog(attachedContext)
                            dialog.setContent(msg.toString())
                            dialog.contentTextSize = 14.0f
                            dialog.setCancelText("")
                            dialog.setOkText("")
                            dialog.setListener(object : ConfirmDialog.ConfirmListener {
                                override fun onConfirm() = openTaskCenter()
                            })
                            dialog.show()
                        }
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Gives the level of uid to callback. A cached positive level answers at once, on the same
     * call. Otherwise the IM SDK is asked through GroupMemberInfoCallback. If there is no cache
     * entry and groupID is null, callback is never called and the caller's row is never added.
     */
    fun fetchUserLevel(
        groupID: String?,
        uid: String,
        callback: (Int) -> Unit
    ) {
        val cachedLevel = uidLevelCache[uid]
        if (cachedLevel != null && cachedLevel > 0) {
            callback(cachedLevel)
        } else if (groupID != null) {
            val levelCallback: (Int) -> Unit = { level ->
                if (level > 0) {
                    // Only positive levels are cached, so a failed or empty lookup is tried again
                    // for the next message from that user.
                    uidLevelCache[uid] = level
                }
                callback(level)
            }
            V2TIMManager.getInstance().getUsersInfo(listOf(uid), GroupMemberInfoCallback(groupID, uid, levelCallback))
        }
    }

    /**
     * A status for the current user updates userRelationship and returns. A null roomId sets the
     * global mute, this room's roomId sets the room mute, status 1 means muted, and another room's
     * notice changes neither field. The bean is still pushed through setUserRelationship.
     */
    fun onUserForbiddenStatus(bean: UserForbiddenStatusBean) {
        if (bean.userId != null) {
            if (bean.userId == UserSession.instance.getUserInfo()?.uid) {
                if (userRelationship == null) {
                    userRelationship = UserRelationshipBean()
                }
                if (bean.roomId == null) {
                    userRelationship?.globalForbidden = bean.status == 1
                    userRelationship?.globalForbiddenExpireTime = bean.forbiddenEndTime
                } else if (bean.roomId == roomInfo?.room_id) {
                    userRelationship?.roomForbidden = bean.status == 1
                    userRelationship?.roomForbiddenExpireTime = bean.forbiddenEndTime
                }
                setUserRelationship(userRelationship)
                return
            }
        }
        // For other users, status 1 removes every text and emoji row they have in the list. Other
        // statuses leave the list alone.
        if (bean.status == 1) {
            removeUserMessages(bean.userId)
        }
    }

    /**
     * Shows match data from a game-data response. Without teamSupport the support box is hidden,
     * and otherwise counts, both logos and the saved selection are filled in.
     */
    fun updateTeamLogos(bean: BallInfoBean?) {
        if (bean?.teamSupport == null) {
            findChildView<View>(R.id.in_prophesy)?.visibility = View.GONE
        } else {
            findChildView<View>(R.id.in_prophesy)?.visibility = View.VISIBLE
            val teamSupport = bean.teamSupport
            updateSupportCounts(teamSupport.home, teamSupport.away)
            findChildView<SimpleDraweeView>(R.id.sdvHome)?.setImageURI(bean.home_team_logo)
            findChildView<SimpleDraweeView>(R.id.sdvAway)?.setImageURI(bean.away_team_logo)
            refreshSupportSelection()
        }
        // The red prediction marker is hidden only when hasPredict is exactly 0. A null bean or a
        // null hasPredict leaves it visible.
        findChildView<ImageView>(R.id.ivTheProphetRed)?.visibility =
            if (bean?.hasPredict == 0) View.GONE else View.VISIBLE
        chatAdapter?.anchorAvatarUrl = bean?.home_team_logo
        chatAdapter?.guestAvatarUrl = bean?.away_team_logo
        chatAdapter?.notifyDataSetChanged()

        val roomId = roomInfo?.room_id
        // Topics are requested only with a real gameId, a room and a known game_state. A negative
        // state returns without a request, while a state that does not parse as a number is logged
        // and the request still goes out.
        if (gameId != 0L && roomId != null && bean?.game_state != null) {
            try {
                if (bean.game_state!!.toInt() < 0) {
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val callback = RoomTopicListCallback(this, RoomTopicListResult::class.java)
            val params = LinkedHashMap<String, Any>()
            params["roomId"] = roomId
            params["matchId"] = gameId
            LiveApi.instance.requestCached(context, "live-api/v2.0.0/roomtopic/list", params, null, callback)
        }
    }

    /**
     * Called with redEnvelopeLogs itself, which updateRedEnvelopeBadge keeps sorted by end time.
     * It removes and opens the envelope that ends soonest, and the badge is recounted before the
     * dialog opens.
     */
    fun onRedPacketBadgeClick(list: MutableList<RedEnvelopesLogBean>, view: View) {
        if (list.isEmpty()) {
            return
        }
        val bean = list.removeAt(0)
        updateRedEnvelopeBadge()
        RedPacketDialog(
            requireContext(),
            bean.id,
            bean.type,
            bean.title,
            bean.userInfo?.nickname,
            anchor?.uid,
            userRelationship?.followed == true
        ).show()
        try {
            val imm = view.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun followAnchor(userFlag: String?) {
        // Without an anchor the request is sent for uid 0. The result goes to FollowAnchorCallback
        // with the given flag.
        LiveApi.instance.putAttention(attachedContext, anchor?.uid ?: 0L, FollowAnchorCallback(this, userFlag, BaseResult::class.java))
    }

    /**
     * Stores the chosen team per match, and does nothing while gameId is 0.
     */
    fun saveSupportType(type: Int) {
        if (gameId != 0L) {
            MmkvStore.defaultStore().encode(supportTeamKey + gameId, type)
        }
    }

    /**
     * unlocked=true hides the lock icon and label and shows bet name and value, while false does
     * the reverse. All four views are looked up with `!!`, so this throws if the card layout is
     * missing.
     */
    fun showLockViews(unlocked: Boolean) {
        findChildView<ImageView>(R.id.ivLock)!!.visibility = if (unlocked) View.GONE else View.VISIBLE
        findChildView<TextView>(R.id.tvLock)!!.visibility = if (unlocked) View.GONE else View.VISIBLE
        findChildView<TextView>(R.id.tvBetName)!!.visibility = if (unlocked) View.VISIBLE else View.GONE
        findChildView<TextView>(R.id.tvBetValue)!!.visibility = if (!unlocked) View.GONE else View.VISIBLE
    }

    /**
     * Shows the draw entry and its animated icon, shows the remaining time right away, and starts
     * a fresh one-second countdown in place of any earlier one. The group's margins are recomputed
     * because its visibility changed.
     */
    fun showLuckDrawCountdown(millis: Long) {
        findChildView<ConstraintLayout>(R.id.clLuckGroup)?.visibility = View.VISIBLE
        adjustLuckDrawMargin()
        val luckView = findChildView<ImageView>(R.id.ivLiveLuckDraw)
        val luckDrawable = APNGDrawable.fromAsset(luckView?.context, "apng/ic_luck_draw.png")
        luckView?.setImageDrawable(luckDrawable)
        val text = luckTimeFormat.format(millis)
        findChildView<TextView>(R.id.tvLuckText)?.text = text
        luckDrawTimer?.cancel()
        val timer = LuckDrawCountdown(millis, 1000L)
        luckDrawTimer = timer
        timer.start()
        findChildView<ConstraintLayout>(R.id.clLuckGroup)?.setOnClickListener {
            onLuckGroupClick(it)
        }
    }

    /**
     * Followers open the draw page once their user flag is fetched. Signed-in users who don't
     * follow are asked to follow first, and guests get a login request.
     */
    fun onLuckGroupClick(view: View) {
        val roomId = roomInfo?.room_id
        if (userRelationship?.followed == true) {
            UserSession.instance.fetchUserFlag(attachedContext) { userFlag: String? ->
                if (userFlag != null) {
                    openLuckDraw(roomId, userFlag)
                }
            }
        } else if (UserSession.instance.hasUserInfo()) {
            ToastUtils.showToast(R.string.live_detail_guid_follow)
            val dialog = ConfirmDialog(attachedContext)
            dialog.setContent(resources.getString(R.string.live_detail_guid_follow))
            dialog.contentTextSize = 14.0f
            dialog.setOkText(resources.getString(R.string.live_detail_follow))
            dialog.setListener(object : ConfirmDialog.ConfirmListener {
                override fun onConfirm() {
                    // The anchor cannot follow themselves, so confirming shows a toast and stops.
                    // For anyone else the follow request is posted and the draw page opens without
                    // waiting for the follow result.
                    if (anchor?.uid.toString() == UserSession.instance.getUserInfo()?.uid) {
                        ToastUtils.showToast(2131821049)
                        return
                    }
                    EventBus.getDefault().post(LiveDetailCallFollow(anchor?.uid))
                    UserSession.instance.fetchUserFlag(attachedContext) { userFlag: String? ->
                        if (userFlag != null) {
                            openLuckDraw(roomId, userFlag)
                        }
                    }
                }
            })
            dialog.show()
        } else if (context != null && context is Activity) {
            EventBus.getDefault().post(LiveDetailRequestLoginEvent())
        }
    }

    /**
     * The hint starts with the six-character placeholder "[icon]", which the ImageSpan over
     * offsets 0 to 6 draws as the icon. Three spaces then separate it from the text. The acetInput
     * lookup uses `!!` and throws if the view is missing.
     */
    fun setInputHint(iconRes: Int, text: String?) {
        if (context != null) {
            val builder = SpannableStringBuilder()
            builder.append("[icon]").append("   ").append(text)
            builder.setSpan(ImageSpan(requireContext(), iconRes), 0, 6, 33)
            findChildView<AppCompatEditText>(R.id.acetInput)!!.hint = builder
        }
    }

    /**
     * Guests always see no selection. An existing selection is kept as it is, so a vote in
     * progress is not reset. Otherwise the choice saved for this match is restored.
     */
    fun refreshSupportSelection() {
        if (!UserSession.instance.hasUserInfo()) {
            updateSupportSelection(null)
            return
        }
        if (findChildView<TextView>(R.id.tvHome)?.isSelected == true ||
            findChildView<TextView>(R.id.tvAway)?.isSelected == true
        ) return

        val savedType = getSavedSupportType()
        updateSupportSelection(savedType)
    }

    /**
     * The bar changes only when both counts are known, while each label is set on its own and
     * shows nothing for a null count.
     */
    fun updateSupportCounts(homeNum: Int?, awayNum: Int?) {
        val supportBar = findChildView<RoundRectangleView>(R.id.rrView)
        if (supportBar != null && homeNum != null && awayNum != null) {
            supportBar.setLeftNum(homeNum)
            supportBar.setRightNum(awayNum)
            supportBar.invalidate()
        }
        findChildView<TextView>(R.id.tvHomeNum)?.text = homeNum?.toString()
        findChildView<TextView>(R.id.tvAwayNum)?.text = awayNum?.toString()
    }

    /**
     * Shows topics[0], so the list must not be empty. Taps on either view post the tid of the
     * title currently shown. With more than one topic, a 4 s timer rotates the titles.
     */
    fun renderTopics(topics: List<RoomTopicBean>) {
        findChildView<View>(R.id.in_topic)?.visibility = View.VISIBLE
        var currentTip: Long? = 0L
        findChildView<View>(R.id.in_topic)?.setOnClickListener {
            EventBus.getDefault().post(EventMsg("LIVE_DETAIL_SHOW_TOPIC", currentTip))
        }
        findChildView<AutoTextView>(R.id.atvAutoTextView)?.setOnClickListener {
            EventBus.getDefault().post(EventMsg("LIVE_DETAIL_SHOW_TOPIC", currentTip))
        }
        val first = topics[0]
        currentTip = first.tid
        findChildView<AutoTextView>(R.id.atvAutoTextView)?.setCurrentText(first.title)
        if (topics.size > 1) {
            topicTimer?.cancel()
            val timer = Timer()
            topicTimer = timer
            // 每4秒轮播一条话题
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // With 3 topics and topicIndex 2, the next tick shows index 0. The tid is
                    // updated on the timer thread, and the text is posted to the view's UI thread.
                    topicIndex = (topicIndex + 1) % topics.size
                    val item = topics[topicIndex]
                    currentTip = item.tid
                    findChildView<AutoTextView>(R.id.atvAutoTextView)?.post {
                        findChildView<AutoTextView>(R.id.atvAutoTextView)?.setText(item.title)
                    }
                }
            }, 4000L, 4000L)
        }
    }

    /**
     * Saved type 1 adds the home-team tag and 2 the away-team tag, while no saved choice or any
     * other value leaves the text as it is. With type 1, "hi" becomes "[主队]hi".
     */
    fun withSupportPrefix(text: String): String {
        val type = getSavedSupportType()
        val prefix = if (type == 1) "[主队]" else if (type == 2) "[客队]" else ""
        return prefix + text
    }

    // 更新禁言状态
    fun updateForbiddenState(bean: UserRelationshipBean?) {
        // A global mute takes precedence over a room mute. Expiry times are in seconds, so an
        // expiry of 1000 s checked at 940,000 ms leaves 60,000 ms.
        if (bean == null) {
            setForbidden(false, null)
        } else if (bean.globalForbidden) {
            setForbidden(true, bean.globalForbiddenExpireTime * 1000L - System.currentTimeMillis())
        } else if (bean.roomForbidden) {
            setForbidden(true, bean.roomForbiddenExpireTime * 1000L - System.currentTimeMillis())
        } else {
            setForbidden(false, null)
        }
    }

    /**
     * Records the user's vote for teamType 1 (home) or 2 (away). Nothing happens while either side
     * is already selected, and guests get a login request.
     */
    fun supportTeam(teamType: Int) {
        if (findChildView<TextView>(R.id.tvHome)?.isSelected != true &&
            findChildView<TextView>(R.id.tvAway)?.isSelected != true
        ) {
            if (UserSession.instance.hasUserInfo()) {
                // The counts from before the vote are kept, so a failed or refused request can put
                // them back.
                val homeNum = findChildView<RoundRectangleView>(R.id.rrView)!!.getLeftNum()
                val awayNum = findChildView<RoundRectangleView>(R.id.rrView)!!.getRightNum()
                // Selecting before the request goes out blocks a second vote while the first is
                // still in flight.
                updateSupportSelection(teamType)
                // The chosen side is raised by one at once and its animation plays, and the "+1"
                // label disappears after 1 s. The server's answer then confirms or reverts this.
                if (teamType == 1) {
                    val supportBar = findChildView<RoundRectangleView>(R.id.rrView)!!
                    supportBar.setLeftNum(supportBar.getLeftNum() + 1)
                    supportBar.invalidate()
                    findChildView<TextView>(R.id.tvHomeNum)!!.text =
                        findChildView<RoundRectangleView>(R.id.rrView)!!.getLeftNum().toString()
                    findChildView<ImageView>(R.id.ivSupportLeft)?.visibility = View.INVISIBLE
                    findChildView<LottieAnimationView>(R.id.lavSupportLeft)?.visibility = View.VISIBLE
                    findChildView<LottieAnimationView>(R.id.lavSupportLeft)?.playAnimation()
                    val addOne = findChildView<TextView>(R.id.tvHomeAddOne)
                    if (addOne != null) {
                        addOne.visibility = View.VISIBLE
                        addOne.postDelayed({ addOne.visibility = View.GONE }, 1000L)
                    }
                } else {
                    val supportBar = findChildView<RoundRectangleView>(R.id.rrView)!!
                    supportBar.setRightNum(supportBar.getRightNum() + 1)
                    supportBar.invalidate()
                    findChildView<TextView>(R.id.tvAwayNum)!!.text =
                        findChildView<RoundRectangleView>(R.id.rrView)!!.getRightNum().toString()
                    findChildView<ImageView>(R.id.ivSupportRight)?.visibility = View.INVISIBLE
                    findChildView<LottieAnimationView>(R.id.lavSupportRight)?.visibility = View.VISIBLE
                    findChildView<LottieAnimationView>(R.id.lavSupportRight)?.playAnimation()
                    val addOne = findChildView<TextView>(R.id.tvAwayAddOne)
                    if (addOne != null) {
                        addOne.visibility = View.VISIBLE
                        addOne.postDelayed({ addOne.visibility = View.GONE }, 1000L)
                    }
                }
                val callback = object : ResultCallback<SupportTeamResult>(SupportTeamResult::class.java) {
                    override fun handleData(response: SupportTeamResult) {
                        val data = response.data
                        // Code 200 keeps the vote and saves it for this match. Code 40006 shows a
                        // throttled toast, saves and selects the team the server returns, and
                        // restores the earlier counts. Any other answer, or a failure, restores
                        // the counts and clears the selection.
                        if (data != null && data.code == 200) {
                            saveSupportType(teamType)
                        } else if (data != null && data.code == 40006) {
                            val msg = "" + (if (data.teamType == 1) "" else "")
                            if (!TextUtils.isEmpty(msg)) {
                                Log.i("ToastUtils", "show msg:$msg")
                                val now = System.currentTimeMillis()
                                val interval = now - ToastUtils.lastToastTime
                                // 相同内容3秒内、任意内容0.5秒内不重复提示
                                if (interval >= 500L && (interval >= 3000L || msg != ToastUtils.lastToastText)) {
                                    this@LiveChatFragment.context?.let {
                                        Toast.makeText(it.applicationContext, msg, Toast.LENGTH_LONG).show()
                                    }
                                    ToastUtils.lastToastTime = now
                                    ToastUtils.lastToastText = msg
                                }
                            }
                            saveSupportType(data.teamType)
                            updateSupportSelection(data.teamType)
                            updateSupportCounts(homeNum, awayNum)
                        } else {
                            updateSupportCounts(homeNum, awayNum)
                            updateSupportSelection(null)
                        }
                    }

                    override fun onFailure(code: Int?, msg: String?) {
                        super.onFailure(code, msg)
                        updateSupportCounts(homeNum, awayNum)
                        updateSupportSelection(null)
                    }
                }
                val params = LinkedHashMap<String, Any>()
                params["matchId"] = gameId
                params["matchType"] = gameType
                params["teamType"] = teamType
                LiveApi.instance.postRequest(
                    context,
                    "api/v1.6/matchPredict/teamSupport",
                    params,
                    callback = callback,
                    domain = LiveApi.ApiDomain.SCORE
                )
            } else if (context != null && context is Activity) {
                EventBus.getDefault().post(LiveDetailRequestLoginEvent())
            }
        }
    }

    /**
     * Posted so it runs after pending adapter changes. The target position is the current row
     * count.
     */
    fun scrollToBottom() {
        findChildView<RecyclerView>(R.id.rvChatRecyclerView)?.post {
            findChildView<RecyclerView>(R.id.rvChatRecyclerView)
                ?.smoothScrollToPosition(chatAdapter?.data?.size ?: 0)
        }
    }

    /**
     * Sets ivAlternatives' bottom margin only while it is visible. One dimension is used when
     * neither the luck-draw group nor the prophet container is visible, and another when either is
     * shown.
     */
    fun adjustLuckDrawMargin() {
        val alternatives = findChildView<ImageView>(R.id.ivAlternatives)
        if (alternatives != null && alternatives.visibility == View.VISIBLE) {
            val params = findChildView<ImageView>(R.id.ivAlternatives)!!.layoutParams as LinearLayout.LayoutParams
            val luckGroup = findChildView<ConstraintLayout>(R.id.clLuckGroup)
            if (!(luckGroup != null && luckGroup.visibility == View.VISIBLE)) {
                val prophetContainer = findChildView<ConstraintLayout>(R.id.ivTheProphetContainer)
                if (!(prophetContainer != null && prophetContainer.visibility == View.VISIBLE)) {
                    params.setMargins(
                        0, 0, resources.getDimension(2131165369).toInt(),
                        resources.getDimension(2131165461).toInt()
                    )
                    return
                }
            }
            params.setMargins(
                0, 0, resources.getDimension(2131165369).toInt(),
                resources.getDimension(2131165380).toInt()
            )
        }
    }

    /**
     * Asks whether the user already owns this recommendation. A chosen side in the reply unlocks
     * the card, and otherwise a non-null item opens the matching unlock dialog.
     */
    fun checkBuyRecommend(recommendId: String, isCheck: Int, item: AnchorHitRateListBeanItem?) {
        val params: MutableMap<String, Any> = LinkedHashMap()
        params["recommendId"] = recommendId
        params["isCheck"] = isCheck
        LiveApi.instance.getRecommendRecord(attachedContext, 3, params, object : ResultCallback<CheckBuyBeanResult>(CheckBuyBeanResult::class.java) {
            override fun handleData(response: CheckBuyBeanResult) {
                val side = response.data?.choseSideStr
                if (side != null) {
                    showUnlockedBet(side)
                } else if (item != null) {
                    showUnlockDialog(item)
                }
            }
        })
    }

    /**
     * Removes every text and emoji row from uid. Scanning from the end keeps the indexes of rows
     * not yet visited valid for each notifyItemRemoved.
     */
    fun removeUserMessages(uid: String?) {
        if (!TextUtils.isEmpty(uid)) {
            val data = chatAdapter?.data
            if (data != null) {
                for (i in data.size - 1 downTo 0) {
                    val item = data[i]
                    val type = item.itemType
                    if (type == 1 || type == 5) {
                        if (item.chatBean?.uid == uid) {
                            data.remove(item)
                            chatAdapter?.notifyItemRemoved(i)
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes the emoji panel, and posts DataBtnVisibleChanged(true) only when the panel really was
     * open.
     */
    fun hideEmojiPanel() {
        val emojiLayout = findChildView<RecyclerView>(R.id.rvEmojiLayout)
        if (emojiLayout != null && emojiLayout.visibility == View.VISIBLE) {
            findChildView<RecyclerView>(R.id.rvEmojiLayout)?.visibility = View.GONE
            EventBus.getDefault().post(DataBtnVisibleChanged(true))
        }
    }

    /**
     * Closes the gift panel, shows the chat input bar again and posts DataBtnVisibleChanged(true),
     * only when the panel was open.
     */
    fun hideGiftPanel() {
        val giftGroup = findChildView<LinearLayout>(R.id.clGiftLayoutGroup)
        if (giftGroup != null && giftGroup.visibility == View.VISIBLE) {
            findChildView<LinearLayout>(R.id.clGiftLayoutGroup)?.visibility = View.GONE
            findChildView<RelativeLayout>(R.id.rlInputDialog)?.visibility = View.VISIBLE
            EventBus.getDefault().post(DataBtnVisibleChanged(true))
        }
    }

    /**
     * Swaps the gift-number input back for the chat input bar, and does nothing when the number
     * input is not showing.
     */
    fun hideGiftNumInput() {
        val numContainer = findChildView<LinearLayout>(R.id.llInputNumContainer)
        if (!(numContainer != null && numContainer.visibility == View.VISIBLE)) {
            return
        }
        findChildView<LinearLayout>(R.id.llInputNumContainer)?.visibility = View.GONE
        findChildView<RelativeLayout>(R.id.rlInputDialog)?.visibility = View.VISIBLE
    }

    /**
     * Closes the keyboard, then moves focus off the chat input to vHoldFocus unless
     * Jzvd.CURRENT_JZVD reports screen 1. Without this the focused input could reopen the
     * keyboard. The emoji panel is closed last.
     */
    fun hideSoftKeyboardFromEmoji() {
        val input = findChildView<AppCompatEditText>(R.id.acetInput)
        if (input != null) {
            try {
                val imm = input.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(input.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val jzvd = Jzvd.CURRENT_JZVD
        if (!(jzvd != null && jzvd.screen == 1)) {
            val inputText = findChildView<EditText>(R.id.acetInput)
            if (inputText != null && inputText.hasFocus()) {
                findChildView<View>(R.id.vHoldFocus)?.isFocusable = true
                findChildView<View>(R.id.vHoldFocus)?.isFocusableInTouchMode = true
                findChildView<View>(R.id.vHoldFocus)?.requestFocus()
            }
        }
        hideEmojiPanel()
    }

    /**
     * Checks only the first limit rows, counted from the oldest. With limit 100 and 150 rows,
     * indexes 0 to 99 are checked. An empty or missing list returns false.
     */
    fun containsRedEnvelope(redEnvelopesId: Long, limit: Int): Boolean {
        val data = chatAdapter?.data
        if (data == null || data.isEmpty()) {
            return false
        }
        val size = data.size
        var i = 0
        while (i < size && i < limit) {
            val item = data[i]
            if (item.itemType == 10) {
                val id = item.chatBean?.redEnvelopesId
                if (id != null && id == redEnvelopesId) {
                    return true
                }
            }
            i++
        }
        return false
    }

    fun getSavedSupportType(): Int? {
        // Returns null without a match or a user. Otherwise MMKV's decodeInt returns 0 for a
        // missing key, and callers treat 0 as no choice.
        if (gameId == 0L || !UserSession.instance.hasUserInfo()) return null
        return MmkvStore.defaultStore().decodeInt(supportTeamKey + gameId)
    }

    /**
     * Attaches touchListener to the root view, so a tap anywhere in the panel closes the keyboard
     * and panels.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)
        view?.setOnTouchListener(touchListener)
        return view
    }

    /**
     * Reads the arguments, then sets up the announcement, click handlers, the chat list and
     * adapter, the welcome row and the mute state. chatAdapter is created here, and rows added
     * before that are dropped by addChatMessage's null-safe calls.
     */
    override fun initView() {
        arguments?.let {
            prophesyUserId = it.getInt("PROPHESY_USER_ID")
            gameType = it.getInt("COMMON_GAME_TYPE")
            gameId = it.getLong("COMMON_GAME_ID")
            roomInfo = it.getSerializable("room_bean_param") as? AbundantRoomBean
            // This is a hard cast, so an argument of another type throws, while a missing argument
            // gives null.
            anchor = it.getSerializable("LIVE_DATA_ANCHOR_BEAN") as RoomDetailBean.Anchor?
            userRelationship = it.getSerializable("user_relationship_param") as? UserRelationshipBean
            val isAnchor = anchor?.uid.toString() == UserSession.instance.getUserInfo()?.uid.toString()
            // Only the anchor sees the exposure button and, when signed in, asks for the room
            // activity status that LuckDrawStatusCallback handles.
            if (isAnchor) {
                findChildView<ImageView>(R.id.ivExposureList)!!.visibility = View.VISIBLE
                if (UserSession.instance.hasUserInfo()) {
                    LiveApi.instance.requestCached(
                        attachedContext,
                        "live-api/v1.5.9/activity/getRoomActivityStatus",
                        callback = LuckDrawStatusCallback(this, StringDataResult::class.java)
                    )
                }
            } else {
                findChildView<ImageView>(R.id.ivExposureList)!!.visibility = View.GONE
            }

        }
        // KeyAccessChecker keeps these flags for the whole process. Each one is read from MMKV
        // only the first time and reused after that.
        if (KeyAccessChecker.announcementClosed == null) {
            KeyAccessChecker.announcementClosed = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("", false)
        }
        if (KeyAccessChecker.announcementClosed!!) {
            findChildView<LinearLayout>(R.id.llAnnouncementContainer)?.visibility = View.GONE
        } else {
            // The announcement shows only when not closed and not empty. Its text gets link spans
            // and LinkMovementMethod, so links in it can be tapped.
            if (TextUtils.isEmpty(roomInfo?.announcement)) {
                findChildView<LinearLayout>(R.id.llAnnouncementContainer)?.visibility = View.GONE
            } else {
                findChildView<LinearLayout>(R.id.llAnnouncementContainer)?.visibility = View.VISIBLE
                try {
                    val announcementContent = roomInfo?.announcement

                    val ss = SpannableString(announcementContent)
                    if (context != null && announcementContent != null) {
                        TextLinkUtils.addLinkSpans(
                            requireContext(), ss, announcementContent, 0
                        )
                    }
                    findChildView<MarqueeTextView>(R.id.tvAnnouncementContent)?.text = ss
                    findChildView<MarqueeTextView>(R.id.tvAnnouncementContent)?.movementMethod =
                        LinkMovementMethod.getInstance()
                    findChildView<MarqueeTextView>(R.id.tvAnnouncementContent)?.setHintTextColor(
                        requireContext().resources.getColor(android.R.color.transparent))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                findChildView<ImageView>(R.id.ivAnnouncementClose)?.setOnClickListener {
                    onAnnouncementCloseClick(it)
                }
            }
        }

        findChildView<ImageView>(R.id.iv_close_prophesy)!!.setOnClickListener {
            findChildView<View>(R.id.in_prophesy)?.visibility = View.GONE
        }
        findChildView<TextView>(R.id.tvHome)?.setOnClickListener {
            supportTeam(1)
        }
        findChildView<TextView>(R.id.tvAway)?.setOnClickListener {
            supportTeam(2)
        }
        // Only the room's anchor gets the create-topic button, and its result comes back through
        // onActivityResult with topicRequestCode.
        if (isAnchorViewer()) {
            findChildView<ImageView>(R.id.ivAlternatives)?.visibility = View.VISIBLE
            findChildView<ImageView>(R.id.ivAlternatives)?.setOnClickListener {
                startActivityForResult(Intent(context, CreateTopicActivity::class.java), topicRequestCode)
            }
        }
        findChildView<ConstraintLayout>(R.id.ivTheProphetContainer)!!.visibility =
            if (prophesyUserId == 1) View.VISIBLE else View.GONE
        // Runs after the prophet container's visibility is set, because that visibility chooses
        // the margin.
        adjustLuckDrawMargin()
        //预言入口
        findChildView<ImageView>(R.id.ivTheProphet)?.setOnClickListener {
            onProphetClick(it)
        }

        findChildView<ImageView>(R.id.ivSendRedPacket)!!.setOnClickListener {
            onSendRedPacketClick(it)
        }

        findChildView<ImageView>(R.id.ivLuckDraw)!!.setOnClickListener {
            onLuckDrawClick(it)
        }

        findChildView<ImageView>(R.id.ivExposureList)!!.setOnClickListener {
            onExposureListClick(it)
        }

        findChildView<RecyclerView>(R.id.rvChatRecyclerView)?.setOnTouchListener(touchListener)
        findChildView<RecyclerView>(R.id.rvChatRecyclerView)?.layoutManager =
            LinearLayoutManager(context)

        chatAdapter = ChatMessageAdapter()
        findChildView<RecyclerView>(R.id.rvChatRecyclerView)?.adapter = chatAdapter
        // With no item animator, inserts, removals and the in-place entry-row swap appear at once.
        findChildView<RecyclerView>(R.id.rvChatRecyclerView)?.itemAnimator = null
        findChildView<RecyclerView>(R.id.rvChatRecyclerView)?.addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            // scrolledUp is true while the list can still scroll down and more than 3 rows lie
            // below the last visible one. With 50 rows and row 45 last visible that is 5, so true,
            // while row 48 gives 2, so false. At the bottom the back-to-bottom button hides.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (recyclerView.canScrollVertically(1)) {
                    val layoutManager = findChildView<RecyclerView>(
                        R.id.rvChatRecyclerView
                    )?.layoutManager as? LinearLayoutManager
                    val lastVisiblePosition = layoutManager?.findLastVisibleItemPosition() ?: 0
                    val itemCount =
                        findChildView<RecyclerView>(R.id.rvChatRecyclerView)?.adapter?.itemCount
                            ?: 0
                    val itemCountToBottom = itemCount - lastVisiblePosition
                    scrolledUp = itemCountToBottom > 3
                } else {
                    scrolledUp = false
                }
                if (!scrolledUp) {
                    findChildView<ImageView>(R.id.ivChatBackToBottom)?.visibility = View.GONE
                }
            }
        })

        // Two child-click handlers are set up, one for the user menu and one for red packets. Each
        // checks its own child view id.
        chatAdapter?.itemChildClickListener = OnItemChildClickListener { adapter, view, position ->
            onChatUserClick(adapter, view, position)
        }

        chatAdapter?.setOnItemChildClickListener { adapter, view, position ->
            onChatItemChildClick(adapter, view, position)
        }

        findChildView<ImageView>(R.id.ivPushGift)?.setOnClickListener {
            onGiftButtonClick(it)
        }
        findChildView<TextView>(R.id.tvConfirmNum)?.setOnClickListener { onConfirmGiftNum(it) }
        // The gift button shows an animated APNG from the assets, and it is hidden below when the
        // exKeyFlag stored in MMKV is true.
        val giftButton = findChildView<ImageView>(R.id.ivPushGift)
        val giftDrawable = APNGDrawable.fromAsset(giftButton?.context, "apng/ic_gift.png")
        giftButton?.setImageDrawable(giftDrawable)

        if (KeyAccessChecker.exKeyFlag == null) {
            KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "").decodeBool("is_ex_key", false)
        }
        if (KeyAccessChecker.exKeyFlag!!) {
            findChildView<ImageView>(R.id.ivPushGift)?.visibility = View.GONE
        }

        // The first row, type 2, is the app's welcome text. It goes through addChatMessage's post
        // like every other row.
        addChatMessage(
            ChatBean("${context?.getString(R.string.app_name)}${context?.getString(R.string.live_room_welcome_msg)}", 2)
        )
        // 更新禁言状态
        updateForbiddenState(userRelationship)
        findChildView<EditText>(R.id.acetInput)?.setOnFocusChangeListener { view, hasFocus ->
            onChatInputFocusChange(view, hasFocus)
        }

        findChildView<EditText>(R.id.acetInput)?.setOnEditorActionListener { view, actionId, event ->
            onChatEditorAction(view, actionId, event)
        }
        findChildView<ImageView>(R.id.ivChatBackToBottom)?.setOnClickListener {
            scrollToBottom()
            findChildView<ImageView>(R.id.ivChatBackToBottom)?.visibility = View.GONE
        }
        findChildView<ImageView>(R.id.ivOpenEmoji)?.setOnClickListener {
            onEmojiButtonClick(it)
        }
        // 指定渠道下，IM关闭时隐藏输入框
        if ("Official" == "Baidu3"
            || "Official" == "Baidu4"
            || "Official" == ""
        ) {
            if (KeyAccessChecker.imEnabled == null) {
                KeyAccessChecker.imEnabled = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "")
                    .decodeBool("enable_im_key", true)
            }
            if (!KeyAccessChecker.imEnabled!!) {
                findChildView<RelativeLayout>(R.id.rlInputDialog)?.visibility = View.GONE
            }
        }
    }

    /**
     * True only for a signed-in user whose uid equals the anchor's uid, falling back to the room
     * owner's uid when there is no anchor.
     */
    fun isAnchorViewer(): Boolean {
        if (!UserSession.instance.hasUserInfo()) {
            return false
        }
        val anchorUid: Long? = anchor?.uid ?: roomInfo?.uid
        if (anchorUid != null) {
            if (UserSession.instance.getUserInfo()?.uid == anchorUid.toString()) {
                return true
            }
        }
        return false
    }

    /**
     * Guests get a login request. Otherwise the keyboard closes, the gift panel replaces the input
     * bar and the count starts at giftNum, or 1. The wallet balance is refreshed every time the
     * panel opens.
     */
    fun showGiftPanel(giftNum: Int?) {
        if (!UserSession.instance.hasUserInfo()) {
            if (context != null && context is Activity) {
                EventBus.getDefault().post(LiveDetailRequestLoginEvent())
            }
            return
        }
        prepareBottomPanel()
        findChildView<LinearLayout>(R.id.clGiftLayoutGroup)?.visibility = View.VISIBLE
        EventBus.getDefault().post(DataBtnVisibleChanged(false))
        findChildView<RelativeLayout>(R.id.rlInputDialog)?.visibility = View.GONE
        if (giftNum != null) {
            findChildView<TextView>(R.id.tvSendGiftNum)?.text = giftNum.toString()
        } else {
            findChildView<TextView>(R.id.tvSendGiftNum)?.text = "1"
        }
        // The gift grid is set up only once, while the RecyclerView still has no adapter. The list
        // comes from GiftCache, or from the network when the cache is empty.
        if (findChildView<RecyclerView>(R.id.rvGiftLayout)?.adapter == null) {
            val onGiftList: (Boolean, List<GiftBean>?) -> Unit = { _, list ->
                val adapter = giftAdapter
                if (adapter == null) {
                    giftAdapter = GiftAdapter(list?.toMutableList())
                    findChildView<RecyclerView>(R.id.rvGiftLayout)?.adapter = giftAdapter
                    findChildView<RecyclerView>(R.id.rvGiftLayout)?.layoutManager = GridLayoutManager(context, 4)
                    // Tapping a gift makes it the single selected position, and onSendGiftClick
                    // buys that one.
                    giftAdapter?.setOnItemClickListener { clickedAdapter, _, position ->
                        (clickedAdapter as GiftAdapter).selectedPosition = position
                        clickedAdapter.notifyDataSetChanged()
                    }
                } else {
                    adapter.setList(list)
                }
                if (list != null && list.size > 8) {
                    val height = context?.resources?.getDimension(2131165452)?.toInt()
                    if (height != null) {
                        findChildView<RecyclerView>(R.id.rvGiftLayout)!!.layoutParams.height = height
                    }
                }
            }
            if (GiftCache.giftList != null) {
                onGiftList(true, GiftCache.giftList)
            } else {
                LiveApi.instance.getGift(null, GiftListCallback(onGiftList, GiftListResult::class.java))
            }
            findChildView<TextView>(R.id.tvSendGiftNum)?.setOnTouchListener { _, _ -> onGiftNumTouch() }
            findChildView<TextView>(R.id.tvDoSendGift)?.setOnClickListener { onSendGiftClick(it) }
        }
        loadRemainingDiamonds()
    }

    /**
     * Joins the room's IM group with memberCallback and registers for EventBus events. It then
     * asks for the room's draw status, cache first and then network.
     */
    override fun onStart() {
        super.onStart()
        ChatImManager.enterGroup(
            roomInfo?.room_id?.toString(),
            memberCallback,
            false
        )
        // EventBus refuses a second registration of the same subscriber, so this must stay paired
        // with the unregister in onStop.
        EventBus.getDefault().register(this)

        val roomId = roomInfo?.room_id
        val sweepstakesCallback = SweepstakesInfoCallback(this, SweepstakesInfoResult::class.java)
        if (roomId != null) {
            val params = LinkedHashMap<String, Any>()
            params["roomId"] = roomId

            LiveApi.instance.requestCached(
                context,
                "live-api" + "/v1.5.9/sweepstakesInfo/roomSweepstakesStatus",
                params,
                CacheMode.FIRST_CACHE_THEN_REQUEST,
                sweepstakesCallback
            )
        }

        //悬浮按钮注册
        findChildView<View>(R.id.vDataBtnHolder)?.let { dataView ->
            val idView = dataView.id
            // Restores the data button's last visibility saved in ViewFollower, then reports its
            // location on every layout. The listener is stored so onStop can remove the same
            // instance.
            val savedVisibility = ViewFollower.visibilityByViewId[idView]
            if (savedVisibility != null) {
                dataView.visibility = savedVisibility
            }
            val listener = ViewTreeObserver.OnGlobalLayoutListener { ViewFollower.reportLocation(dataView, idView) }
            dataView.viewTreeObserver?.addOnGlobalLayoutListener(listener)
            ViewFollower.layoutListeners[idView] = listener
            ViewFollower.visibilityViews[idView] = dataView
        }

    }

    /**
     * Adds the keyboard listener, which onPause removes again. It refreshes the balance when the
     * gift panel is open, the support selection, and the red-envelope list through
     * RedEnvelopeFilterCallback.
     */
    override fun onResume() {
        super.onResume()
        // 添加键盘监听
        findChildView<RelativeLayout>(R.id.rlInputDialog)?.let {
            it.viewTreeObserver?.addOnGlobalLayoutListener(keyboardLayoutListener)
        }

        findChildView<LinearLayout>(R.id.clGiftLayoutGroup)?.let { giftLayout ->
            if (giftLayout.visibility == View.VISIBLE) {
                loadRemainingDiamonds()
            }
        }

        refreshSupportSelection()

        val room = roomInfo
        if (room != null) {
            LiveApi.instance.getRedEnvelopesLog(context, null, room.room_id, RedEnvelopeFilterCallback(this, RedEnvelopesLogListResult::class.java))
        }
    }

    /**
     * Closes the keyboard and moves focus away before removing the keyboard listener, so the
     * listener never sees the keyboard close after it stops listening.
     */
    override fun onPause() {
        super.onPause()
        hideSoftKeyboardFromEmoji()
        // 移除键盘监听
        findChildView<RelativeLayout>(R.id.rlInputDialog)
            ?.let {
                it.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardLayoutListener)
            }


    }

    /**
     * Leaves the IM group, stops EventBus delivery and unregisters the data button from
     * ViewFollower.
     */
    override fun onStop() {
        super.onStop()
        ChatImManager.quitGroup(roomInfo?.room_id?.toString(), memberCallback)
        EventBus.getDefault().unregister(this)
        //悬浮按钮注销
        findChildView<View>(R.id.vDataBtnHolder)?.let { dataView ->
            val idView = dataView.id
            ViewFollower.viewPositions.remove(idView)
            ViewFollower.layoutListeners[idView]?.let { listener ->
                dataView.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
                ViewFollower.layoutListeners.remove(idView)
            }
            ViewFollower.visibilityViews.remove(idView)
        }
    }

    /**
     * Cancels the mute, card, lucky-draw and topic timers so their callbacks stop when the
     * fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        forbiddenTimer?.cancel()
        countdownTimer?.cancel()
        luckDrawTimer?.cancel()
        topicTimer?.cancel()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the view with this id from the cache, or finds and caches it, or returns null before
     * the view exists. The cast is unchecked, so asking for the wrong type throws at the call
     * site.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findChildView(id: Int): T? {
        val cached = viewCache[id]
        if (cached != null) {
            return cached as T
        }

        view?.let { theView ->
            val foundView = theView.findViewById<View>(id)
            if (foundView != null) {
                viewCache[id] = foundView
                return foundView as T
            }
        }

        return null
    }

    /**
     * Clears the cache together with the view, so no view from the old hierarchy is handed back.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onStatusBarTransparent() {
    }

    /**
     * Chat history waits for the emoji list, so EmojiCache can sort history into text and emoji
     * rows. Both history requests then run at once, and each callback is given both result holders
     * and both done flags.
     */
    override fun initData() {
        val loadHistory: () -> Unit = {
            if (KeyAccessChecker.imEnabled == null) {
                KeyAccessChecker.imEnabled = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "")
                    .decodeBool("enable_im_key", true)
            }
            if (KeyAccessChecker.imEnabled!!) {
                // Without IM or a room nothing is requested.
                val roomId = roomInfo?.room_id
                if (roomId != null) {
                    val chatHistoryDone = Ref.BooleanRef()
                    val redEnvelopeLogDone = Ref.BooleanRef()
                    val chatHistory = Ref.ObjectRef<List<ChatHistoryBean>?>()
                    val redEnvelopeHistory = Ref.ObjectRef<List<RedEnvelopesLogBean>?>()
                    val chatHistoryCallback = ChatHistoryCallback(chatHistory, chatHistoryDone, redEnvelopeLogDone, this, redEnvelopeHistory, ChatHistoryResult::class.java)
                    val params = LinkedHashMap<String, Any>()
                    params["roomId"] = roomId
                    LiveApi.instance.requestCached(context, "live-api" + "/v1.5.9/chatmessage/getChatMessageByRoom", params, CacheMode.NO_CACHE, chatHistoryCallback)
                    LiveApi.instance.getRedEnvelopesLog(
                        context,
                        HttpMethod.GET,
                        roomId,
                        RedEnvelopeLogCallback(redEnvelopeHistory, redEnvelopeLogDone, chatHistoryDone, this, chatHistory, RedEnvelopesLogListResult::class.java))
                }
            }
        }
        // 表情加载完成后再拉取聊天历史
        if (EmojiCache.emojiList == null) {
            LiveApi.instance.requestCached(context, "live-api/v1.5.9/emoji/getAll", null, CacheMode.NO_CACHE, EmojiListCallback(loadHistory, AllEmojiResult::class.java))
        } else {
            loadHistory()
        }

        // Game type 1 uses the football data call and type 2 the basketball call. Both replies go
        // to updateTeamLogos.
        if (gameType == 1) {
            LiveApi.instance.getFbGameData(attachedContext, mapOf("gameId" to gameId), 0,
                object : ResultCallback<FbInfoBeanResult>(FbInfoBeanResult::class.java) {
                    override fun handleData(response: FbInfoBeanResult) {
                        updateTeamLogos(response.data)
                    }
                }
            )
        } else if (gameType == 2) {
            LiveApi.instance.getBkGameData(attachedContext, mapOf("gameId" to gameId), 0,
                object : ResultCallback<FbInfoBeanResult>(FbInfoBeanResult::class.java) {
                    override fun handleData(response: FbInfoBeanResult) {
                        updateTeamLogos(response.data)
                    }
                }
            )
        }
        //预言排行榜
        val params: MutableMap<String, Any> = LinkedHashMap()
        // rankType 1 asks for prediction ranks, which are handed to the adapter and redrawn.
        params["rankType"] = 1
        LiveApi.instance.getMatchPredict(attachedContext, 6, params, object : ResultCallback<ProphesyRankBeanResult>(ProphesyRankBeanResult::class.java) {
            override fun handleData(response: ProphesyRankBeanResult) {
                if (response.data != null) {
                    val prophesy = response.data
                    val adapter = chatAdapter
                    if (adapter != null) {
                        adapter.prophesyRanks = prophesy
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        })
        //发布记录
        val params1: MutableMap<String, Any> = LinkedHashMap()
        // Prediction release records for this match. An empty list or a failure hides the button
        // and count, and otherwise the count shows and a tap opens RankingReleasePopup.
        params1["matchId"] = gameId
        params1["matchType"] = gameType
        LiveApi.instance.getMatchPredict(context, 8, params1, object : ResultCallback<RankingReleaseLogResult>(RankingReleaseLogResult::class.java) {
            override fun onFailure(code: Int?, message: String?) {
                super.onFailure(code, message)
                findChildView<ImageView>(R.id.ivSendProphet)?.visibility = View.GONE
                findChildView<TextView>(R.id.ivProphetNum)?.visibility = View.GONE
            }

            override fun handleData(response: RankingReleaseLogResult) {
                val releaseLogs = response.data
                if (releaseLogs == null || releaseLogs.isEmpty()) {
                    findChildView<ImageView>(R.id.ivSendProphet)?.visibility = View.GONE
                    findChildView<TextView>(R.id.ivProphetNum)?.visibility = View.GONE
                } else {
                    findChildView<ImageView>(R.id.ivSendProphet)?.visibility = View.VISIBLE
                    findChildView<TextView>(R.id.ivProphetNum)?.visibility = View.VISIBLE
                    findChildView<TextView>(R.id.ivProphetNum)?.text =
                        releaseLogs.size.toString()
                    findChildView<ImageView>(R.id.ivSendProphet)?.setOnClickListener {
                        RankingReleasePopup(requireContext(), releaseLogs.toMutableList())
                            .showAtLocation(
                                it, 8388691, resources.getDimension(2131165347).toInt(),
                                resources.getDimension(2131165351).toInt()
                            )
                    }
                }
            }
        })
        // 注册编辑红包结果处理
        editRedPacketLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onEditRedPacketResult(result)
        }

    }

    /**
     * A topic returned by CreateTopicActivity goes to the front of roomTopics, and renderTopics
     * shows it at once and restarts the rotation.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((resultCode == Activity.RESULT_OK) && (requestCode == topicRequestCode)) {
            val bean = data?.getSerializableExtra("topic_bean") as? RoomTopicBean
            if (bean != null) {
                if (roomTopics == null) {
                    roomTopics = ArrayList()
                }
                roomTopics!!.add(0, bean)
                renderTopics(roomTopics!!)
            }
        }
    }

    /**
     * Handles three keys. LIVE_DETAIL_FOLLOW_ANCHOR sets the follow flag,
     * LIVE_DETAIL_CLICK_UNLOCK_TYPE runs the same unlock flow as onLookClick, and
     * LIVE_DETAIL_SHOW_EXPOSURE_LIST_ITEM_RESULT stores the bet text. Each cast throws when obj
     * has another type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EventMsg) {
        when (msg.key) {
            "LIVE_DETAIL_FOLLOW_ANCHOR" -> {
                userRelationship?.followed = msg.obj as Boolean
            }
            "LIVE_DETAIL_CLICK_UNLOCK_TYPE" -> {
                val item = msg.obj as AnchorHitRateListBeanItem
                if (UserSession.instance.hasUserInfo()) {
                    if (item.checkType != 1) {
                        checkBuyRecommend(item._id.toString(), if (item.checkType != 2) 1 else 0, item)
                    }
                } else if (context is Activity) {
                    EventBus.getDefault().post(LiveDetailRequestLoginEvent())
                }
            }
            "LIVE_DETAIL_SHOW_EXPOSURE_LIST_ITEM_RESULT" -> {
                exposureItemResult = msg.obj as String
            }
        }
    }

    /**
     * After a login, the anchor buttons are shown or hidden for the new user, and the saved
     * support choice is restored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(bean: LoginEvent) {
        val isAnchor = anchor?.uid.toString() == bean.userInfoBean.uid.toString()
        if (isAnchor) {
            findChildView<ImageView>(R.id.ivExposureList)!!.visibility = View.VISIBLE
            findChildView<ImageView>(R.id.ivLuckDraw)!!.visibility = if (luckDrawEnabled) View.VISIBLE else View.GONE
        } else {
            findChildView<ImageView>(R.id.ivExposureList)!!.visibility = View.GONE
            findChildView<ImageView>(R.id.ivLuckDraw)!!.visibility = View.GONE
        }
        refreshSupportSelection()
    }

    /**
     * Another component asks for both bottom panels to close.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(panel: CloseChatPanel) {
        hideEmojiPanel()
        hideGiftPanel()
    }

    /**
     * Runs before a bottom panel opens. It scrolls to the newest row and closes the keyboard.
     */
    fun prepareBottomPanel() {
        scrollToBottom()
        val emojiLayout = findChildView<RecyclerView>(R.id.rvEmojiLayout)
        if (emojiLayout != null) {
            try {
                val imm = emojiLayout.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.hideSoftInputFromWindow(emojiLayout.windowToken, 0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Opens the task centre, then runs onOpened if one was given.
     */
    fun openTaskCenter(onOpened: (() -> Unit)? = null) {
        context?.startActivity(Intent(context, TaskCenterActivity::class.java))
        onOpened?.invoke()
    }

    /**
     * Keeps the badge in step with redEnvelopeLogs. The list is sorted by end time and expired
     * entries are dropped, removing from the end so indexes stay valid. The count is capped at 99,
     * so 120 pending shows 99. The countdown restarts for the envelope that ends first.
     */
    fun updateRedEnvelopeBadge() {
        val list = redEnvelopeLogs
        list.sortBy { it.endTimeMill }
        val now = System.currentTimeMillis()
        for (i in list.size - 1 downTo 0) {
            if (list[i].endTimeMill <= now) {
                list.removeAt(i)
            }
        }
        if (list.isNotEmpty()) {
            findChildView<ConstraintLayout>(R.id.clRedPacketNum)?.visibility = View.VISIBLE
            var count = list.size
            if (count > 99) {
                count = 99
            }
            findChildView<TextView>(R.id.tvRedPacketNum)?.text = count.toString()
            val first = list.first()
            val remaining = first.endTimeMill - System.currentTimeMillis()
            if (remaining > 0L) {
                redPacketTimer?.cancel()
                val timer = RedPacketCountdown(remaining, this, first)
                timer.start()
                redPacketTimer = timer
            }
            findChildView<ConstraintLayout>(R.id.clRedPacketNum)?.setOnClickListener {
                onRedPacketBadgeClick(list, it)
            }
        } else {
            // With nothing pending the badge is hidden but keeps its space, and the countdown
            // stops.
            findChildView<ConstraintLayout>(R.id.clRedPacketNum)?.visibility = View.INVISIBLE
            redPacketTimer?.cancel()
        }
    }

    /**
     * Ignores null. Otherwise it stores the relationship in the arguments Bundle as well as the
     * field, so initView reads the newer copy if the view is created again. It updates the mute UI
     * only while the fragment is added, and returns this so calls can be chained.
     */
    fun setUserRelationship(relationship: UserRelationshipBean?): LiveChatFragment {
        if (relationship == null) {
            return this
        }
        arguments?.putSerializable("user_relationship_param", relationship)
        userRelationship = relationship
        if (isAdded) {
            updateForbiddenState(relationship)
        }
        return this
    }

    /**
     * Refreshes the displayed diamond balance. Any non-null response goes straight to handleData,
     * and only a string of digits is shown, so "1200" is shown while "12.5" or an empty value
     * leaves the old balance.
     */
    fun loadRemainingDiamonds() {
        LiveApi.instance.getWalletBalance(context, object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
            override fun onResponse(response: StringDataResult?) {
                if (response != null) {
                    handleData(response)
                }
            }

            override fun handleData(response: StringDataResult) {
                val data = response.data
                // a whole number of diamonds
                if (!TextUtils.isEmpty(data) && !data.isNullOrEmpty() && Pattern.compile("^\\d+$").matcher(data).matches()) {
                    findChildView<TextView>(R.id.tvRemainderDiamondNum)?.text = data
                }
            }
        })
    }

    /**
     * Only selection flags and static icons change here. Both support animations are hidden in
     * every case, and any type other than 1 or 2 clears both selections, which lets a new vote be
     * made.
     */
    fun updateSupportSelection(type: Int?) {
        when (type) {
            1 -> {
                findChildView<TextView>(R.id.tvHome)?.isSelected = false
                findChildView<TextView>(R.id.tvAway)?.isSelected = true
                findChildView<ImageView>(R.id.ivSupportLeft)?.visibility = View.VISIBLE
                findChildView<LottieAnimationView>(R.id.lavSupportLeft)?.visibility = View.INVISIBLE
                findChildView<ImageView>(R.id.ivSupportRight)?.visibility = View.INVISIBLE
                findChildView<LottieAnimationView>(R.id.lavSupportRight)?.visibility = View.INVISIBLE
            }
            2 -> {
                findChildView<TextView>(R.id.tvHome)?.isSelected = true
                findChildView<TextView>(R.id.tvAway)?.isSelected = false
                findChildView<ImageView>(R.id.ivSupportLeft)?.visibility = View.INVISIBLE
                findChildView<LottieAnimationView>(R.id.lavSupportLeft)?.visibility = View.INVISIBLE
                findChildView<ImageView>(R.id.ivSupportRight)?.visibility = View.VISIBLE
                findChildView<LottieAnimationView>(R.id.lavSupportRight)?.visibility = View.INVISIBLE
            }
            else -> {
                findChildView<TextView>(R.id.tvHome)?.isSelected = false
                findChildView<TextView>(R.id.tvAway)?.isSelected = false
                findChildView<ImageView>(R.id.ivSupportLeft)?.visibility = View.INVISIBLE
                findChildView<LottieAnimationView>(R.id.lavSupportLeft)?.visibility = View.INVISIBLE
                findChildView<ImageView>(R.id.ivSupportRight)?.visibility = View.INVISIBLE
                findChildView<LottieAnimationView>(R.id.lavSupportRight)?.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Sends text to the IM group when IM is enabled. The anchor's messages use priority 1 and
     * everyone else's 2. Both Exception and Error from the SDK call are logged instead of thrown.
     */
    fun sendGroupText(groupId: String?, text: String) {
        val isAnchor = isAnchorViewer()
        if (groupId != null) {
            if (KeyAccessChecker.imEnabled == null) {
                KeyAccessChecker.imEnabled = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "")
                    .decodeBool("enable_im_key", true)
            }
            if (KeyAccessChecker.imEnabled!!) {
                Log.i("LiveChatTagIm", "sendGroupTextMessage")
                val priority = if (!isAnchor) 2 else 1
                try {
                    V2TIMManager.getInstance().sendGroupTextMessage(text, groupId, priority, GroupMessageCallback())
                } catch (e: Exception) {
                    Log.i("LiveChatTagIm", "sendGroupTextMessage Exception")
                    e.printStackTrace()
                } catch (e: Error) {
                    Log.i("LiveChatTagIm", "sendGroupTextMessage Error")
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Applies the mute state to the input. When muted, the hint shows the remaining time, the
     * input and emoji button are disabled, and a relationship refresh is scheduled for after the
     * mute. When not muted, the normal hint comes back.
     */
    fun setForbidden(forbidden: Boolean, remainMillis: Long?) {
        if (forbidden) {
            val remainText: String
            // The time is rounded up: 45,000 ms gives 45 + 1 = 46 seconds, and 125,000 ms gives
            // 125 + 10 = 135 s, shown as 2 minutes. 7,200,000 ms gives 7210 s, which is 2 hours.
            // Under 1000 ms no time text is shown.
            if (remainMillis != null && remainMillis >= 1000L) {
                val seconds = remainMillis / 1000
                val total = seconds + if (seconds < 60L) 1L else 10L
                if (total < 60L) {
                    remainText = "$total${context?.getString(2131821749)}"
                } else {
                    val minutes = total / 60
                    if (minutes < 60L) {
                        remainText = "$minutes${context?.getString(2131821748)}"
                    } else {
                        val hours = minutes / 60
                        remainText = if (hours < 24L) {
                            "$hours${context?.getString(2131821747)}"
                        } else {
                            "${hours / 24}${context?.getString(2131821746)}"
                        }
                    }
                }
            } else {
                remainText = ""
            }
            setInputHint(2131623962, "${context?.getString(2131821037)}$remainText")
            EventBus.getDefault().post(UserForbiddenViewBean(true, remainText))
            // Only one refresh can wait at a time, and only when time remains and a room is known.
            // It runs 15 s after the mute should end, on the Timer's thread.
            if (forbiddenTimer == null && remainMillis != null && remainMillis > 0L) {
                if (roomInfo?.room_id != null) {
                    val timer = Timer()
                    forbiddenTimer = timer
                    // 禁言结束后重新查询用户关系
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            val roomId = roomInfo?.room_id!!
                            val params = LinkedHashMap<String, Any>()
                            params["roomId"] = roomId
                            LiveApi.instance.postRequestDefault(
                                context,
                                "live-api/v1.5.9/room/getUserRelationship",
                                params,
                                object : ResultCallback<UserRelationshipResult>(UserRelationshipResult::class.java) {
                                    override fun handleData(response: UserRelationshipResult) {
                                        // Clearing the timer first lets a still-active mute in the
                                        // new relationship schedule another refresh.
                                        forbiddenTimer = null
                                        setUserRelationship(response.data)
                                    }
                                }
                            )
                        }
                    }, remainMillis + 15000L)
                }
            }
        } else {
            setInputHint(2131623961, context?.getString(2131821038))
            EventBus.getDefault().post(UserForbiddenViewBean(false, null))
        }
        findChildView<EditText>(R.id.acetInput)?.isEnabled = !forbidden
        findChildView<ImageView>(R.id.ivOpenEmoji)?.isEnabled = !forbidden
    }

    /**
     * A chat message sent from another screen goes out with the same team prefix, and it becomes a
     * local emoji or text row depending on the prefixed content.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SendMyChatMesEvent?) {
        if (event != null) {
            val content = withSupportPrefix(event.text)
            sendGroupText(event.roomId, content)
            val userInfo = UserSession.instance.getUserInfo()
            if (userInfo != null) {
                addChatMessage(ChatBean(userInfo, content, if (EmojiCache.isEmoji(content)) 5 else 1), null, true)
                findChildView<ImageView>(R.id.ivChatBackToBottom)?.visibility = View.GONE
            }
        }
    }

    /**
     * Adds a type 6 row for the user's own gift sent from another screen, when the gift has a
     * nickname and a uid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: SendMyGiftMesEvent?) {
        if (event != null) {
            val chatBean = ChatBean()
            val nickname = event.gift.nickname
            if (!TextUtils.isEmpty(nickname) && event.gift.uid != null) {
                chatBean.nickname = nickname
                chatBean.type = 6
                chatBean.level = UserSession.instance.getUserInfo()?.level
                chatBean.giftImg = event.gift.staticImg
                chatBean.giftNum = event.gift.giftNum
                addChatMessage(chatBean, null, true)
            }
        }
    }

    /**
     * Only a switch to portrait scrolls to the newest row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(changed: LiveDetailOrientationChanged?) {
        if (changed != null && !changed.isLand) {
            scrollToBottom()
        }
    }

    /**
     * Handled only while resumed. The badge is recounted, and the first red-envelope row with the
     * received log id is marked opened and redrawn once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GotRedPacketEvent?) {
        if (event != null && isResumed) {
            updateRedEnvelopeBadge()
            val data = chatAdapter?.data
            if (data != null) {
                val size = data.size
                for (i in 0 until size) {
                    val item = data[i]
                    if (item.itemType == 10) {
                        val chatBean = item.chatBean
                        if (chatBean != null) {
                            val redEnvelopesId = chatBean.redEnvelopesId
                            val logId = event.logId
                            if (redEnvelopesId != null && redEnvelopesId == logId) {
                                if (!chatBean.redEnvelopesOpened) {
                                    chatBean.redEnvelopesOpened = true
                                    chatAdapter?.notifyItemChanged(i)
                                }
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts down an active lucky draw. Each tick shows mm:ss, and at the end the draw entry is
     * hidden and the margins are recomputed.
     */
    inner class LuckDrawCountdown(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            findChildView<ConstraintLayout>(R.id.clLuckGroup)?.visibility = View.GONE
            adjustLuckDrawMargin()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Adding 500 ms before formatting rounds to the nearest second. 59,600 ms shows 01:00,
            // while 59,400 ms shows 00:59.
            val text = luckTimeFormat.format(millisUntilFinished + 500)
            findChildView<TextView>(R.id.tvLuckText)?.text = text
        }
    }

}
