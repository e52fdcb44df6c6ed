package app.home.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import com.baidu.mobstat.StatService
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.lzy.okgo.cache.CacheMode
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.mmkv.MMKV
import com.tencent.qcloud.tuicore.TUICore
import com.tencent.qcloud.tuicore.interfaces.ITUINotification
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.AnchorOfAttentionActivity
import com.evrobex.mitebex.activity.ExpertPageActivity
import com.evrobex.mitebex.activity.FeedbackActivity
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.activity.MessageCategoryActivity
import com.evrobex.mitebex.activity.MyInfoActivity
import com.evrobex.mitebex.activity.RealNameActivity
import com.evrobex.mitebex.activity.SettingActivity
import com.evrobex.mitebex.activity.TaskCenterActivity
import com.evrobex.mitebex.activity.UnlockRecordActivity
import com.evrobex.mitebex.activity.chat.ChatListActivity
import com.evrobex.mitebex.dialog.ShareDialogFragment
import com.evrobex.mitebex.model.AnchorStatusResult
import com.evrobex.mitebex.model.BannerResult
import com.evrobex.mitebex.model.ExpertUserInfoBean
import com.evrobex.mitebex.model.MainRequestLoginEvent
import com.evrobex.mitebex.model.RealNameState
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.UserInfoBean
import com.evrobex.mitebex.model.UserProfileResult
import com.evrobex.mitebex.view.CustomTextView
import com.evrobex.mitebex.widgets.LevelView
import com.evrobex.mitebex.widgets.MyItemView
import app.ui.dialog.ShareQrCodeFragment
import app.live.util.ChatImManager
import app.live.util.LiveApi
import app.live.util.MmkvStore
import app.live.util.ResultCallback
import app.live.util.KeyAccessChecker
import app.live.util.UserSession
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import org.json.JSONException
import org.json.JSONObject

/**
 * 个人中心
 *
 */
class MinePageFragment : TabFragment(R.layout.fm_mine_page), View.OnClickListener {
    private val viewCache = LinkedHashMap<Int, View>()

    val realNameState = RealNameState(0, 0)

    private var hasResumed = false
    internal var isChatListRequesting = false

    /** 环境设置返回 */
    private lateinit var settingEnvironmentLauncher: ActivityResultLauncher<Intent>

    private fun onSettingResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            if (result.data?.getBooleanExtra("environment_changed", false) == true) {
                // Restart is posted to a later main-thread message, so this result callback
                // returns before the process is ended.
                Handler(Looper.getMainLooper()).postDelayed({
                    restartApp()
                }, 100)
            }
        }
    }

    private fun restartApp() {
        val activity = context
        // Without an Activity context nothing happens and the environment change waits for a
        // manual restart.
        if (activity !is Activity) return
        activity.finish()
        // Finishing alone would keep the process and its in-memory state. Exiting ends the process
        // so nothing from the old environment carries over.
        System.exit(0)
    }

    override fun initListeners() {
        //用户未登录，调起登录界面
        if (!UserSession.instance.hasUserInfo()) {
            // A visitor who is not logged in is prompted to log in as soon as this page is set up.
            EventBus.getDefault().post(MainRequestLoginEvent(true, false))
        }

        // AndroidX requires the launcher to be registered before the fragment is STARTED or it
        // throws, so this must stay in setup code and not move into a click handler.
        settingEnvironmentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onSettingResult(it)
        }

        //轮播图配置获取
        val cachedBanner = bannerConfig
        // A banner config already held in bannerConfig is reused and no request is made.
        if (cachedBanner == null) {
            // OkGo IF_NONE_CACHE_REQUEST uses a cached response when there is one and hits the
            // network only otherwise. Location ids 1, 4 and 5 are requested; only 5 is used on
            // this page.
            LiveApi.instance.getBanners(attachedContext, "1,4,5", CacheMode.IF_NONE_CACHE_REQUEST, object : ResultCallback<BannerResult>(
                BannerResult::class.java) {
                override fun handleData(response: BannerResult) {
                    bannerConfig = response
                    // The response is kept in bannerConfig and persisted to MMKV so later openings
                    // can skip the request.
                    MMKV
                        .defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                        .encode("BANNER_CONFIG_RESULT_BEAN", response)

                    response.data?.forEach {
                        if (it.locationId == 5) {
                            findViewCached<SimpleDraweeView>(R.id.ivTopBg)?.setImageRequest(
                                ImageRequestBuilder.newBuilderWithSource(it.imageUrl?.let { url -> Uri.parse(url) }).build()
                            )
                            // This non-local return leaves handleData, so only the first entry
                            // with locationId 5 sets the top background.
                            return
                        }
                    }
                }
            })
        } else {
            cachedBanner.data?.forEach {
                if (it.locationId == 5) {
                    findViewCached<SimpleDraweeView>(R.id.ivTopBg)?.setImageRequest(
                        ImageRequestBuilder.newBuilderWithSource(it.imageUrl?.let { url -> Uri.parse(url) }).build()
                    )
                    // This return leaves initListeners itself, so any code added after this
                    // if/else is skipped whenever a matching banner is found.
                    return
                }
            }
        }
    }

    override fun initView() {
        findViewCached<View>(R.id.rlUserAvatar)?.setOnClickListener(this)
        findViewCached<View>(R.id.llMyNames)?.setOnClickListener(this)
        findViewCached<TextView>(R.id.tvMyLoginImmediately)?.setOnClickListener(this)
        findViewCached<TextView>(R.id.tvRechargeDiamond)?.setOnClickListener(this)
        findViewCached<View>(R.id.llMyUnlockRecord)?.setOnClickListener(this)
        findViewCached<View>(R.id.llMyLiveRoom)?.setOnClickListener(this)
        findViewCached<View>(R.id.llMyHomePage)?.setOnClickListener(this)
        findViewCached<View>(R.id.llMyApplyForAnchor)?.setOnClickListener(this)
        findViewCached<View>(R.id.llMyShare)?.setOnClickListener(this)
        findViewCached<View>(R.id.llMyFeedback)?.setOnClickListener(this)

        findViewCached<View>(R.id.llMySetting)?.setOnClickListener(this)
        // These two items use !!, so the layout must contain them or initView throws.
        findViewCached<View>(R.id.llMyMessage)!!.setOnClickListener(this)
        findViewCached<View>(R.id.llMyChatList)!!.setOnClickListener(this)
        findViewCached<View>(R.id.llMyAnchor)?.setOnClickListener { onAnchorEntryClick(it) }

        var applyForAnchorVisible = false
        // The apply-for-anchor item shows only when isAllowedCode3001() holds and is_prt_key is
        // false. The flag is read from MMKV once, defaults to false, and is cached in
        // KeyAccessChecker.
        if (KeyAccessChecker.isAllowedCode3001()) {
            if (KeyAccessChecker.prtKeyFlag == null) {
                KeyAccessChecker.prtKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                    .decodeBool("is_prt_key", false)
            }
            applyForAnchorVisible = !KeyAccessChecker.prtKeyFlag!!
        }
        if (applyForAnchorVisible) {
            findViewCached<View>(R.id.llMyApplyForAnchor)?.visibility = View.VISIBLE
        } else {
            findViewCached<View>(R.id.llMyApplyForAnchor)?.visibility = View.GONE
        }

        loadUserData()
        if (KeyAccessChecker.exKeyFlag == null) {
            KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                .decodeBool("is_ex_key", false)
        }
        // When is_ex_key is set, the diamond block is hidden and the items take the larger top
        // margin from the start.
        if (KeyAccessChecker.exKeyFlag!!) {
            adjustUserItemsMargin()
        }
    }

    private fun onAnchorEntryClick(view: View) {
        if (!ensureLoggedIn(view.id)) return
        AnkoInternals.internalStartActivity(attachedContext, AnchorOfAttentionActivity::class.java, arrayOf<Pair<String, Any?>>())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlUserAvatar,
            R.id.llMyNames,
            R.id.tvMyLoginImmediately,
            R.id.tvMyIntroduce -> {
                // Reaching a matched id means v is non-null.
                if (ensureLoggedIn(v!!.id)) {
                    context?.startActivity(Intent(context, MyInfoActivity::class.java))
                }
            }
            R.id.tvRechargeDiamond -> {
                if (ensureLoggedIn(v!!.id)) {
                    StatService.onEvent(attachedContext, "recharge", "个人中心-任务中心")
                    context?.startActivity(Intent(context, TaskCenterActivity::class.java))
                }
            }
            // No login check here. The item is hidden in the logged-out state by loadUserData.
            R.id.llMyUnlockRecord -> {//解锁记录
                StatService.onEvent(attachedContext, "Unlock", "个人中心-解锁记录")
                context?.startActivity(Intent(context, UnlockRecordActivity::class.java))
            }
            R.id.llMyLiveRoom -> { //直播间
                LiveApi.instance.postRequest(context, "live-api/v1.5.9/room/getMyRoomId", null, CacheMode.FIRST_CACHE_THEN_REQUEST, object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
                    override fun handleData(response: StringDataResult) {
                        try {
                            val roomId = response.data
                            val intent = Intent(context, LiveDetailActivity::class.java)
                            // A null or non-numeric room id throws and is caught below, so no room
                            // is opened.
                            intent.putExtra("room_id_key", roomId!!.toLong())
                            context?.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }
            R.id.llMyShare -> {//分享给好友
                if (KeyAccessChecker.prtKeyFlag == null) {
                    KeyAccessChecker.prtKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                        .decodeBool("is_prt_key", false)
                }
                // The QR-code share is used only when both is_prt_key and is_ex_key are false. In
                // every other case the share dialog is shown.
                var showQrCode = false
                if (!KeyAccessChecker.prtKeyFlag!!) {
                    if (KeyAccessChecker.exKeyFlag == null) {
                        KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                            .decodeBool("is_ex_key", false)
                    }
                    showQrCode = !KeyAccessChecker.exKeyFlag!!
                }
                if (showQrCode) {
                    ShareQrCodeFragment().apply {
                        arguments = Bundle()
                    }.show(childFragmentManager, "share_fragment")
                } else {
                    val shareBean = ShareDialogFragment.ShareBean.createDefault()
                    ShareDialogFragment()
                        .apply {
                            arguments = Bundle().also {
                                if ("Official" != "Baidu3" && "Official" != "Baidu4") {
                                    it.putSerializable("share_bean_key", shareBean)
                                } else {
                                    it.putSerializable("share_bean_key", ShareDialogFragment.ShareBean.createDefault())
                                }
                            }
                        }.show(childFragmentManager, "share_fragment")
                }
                StatService.onEvent(attachedContext, "Share", "分享给好友")
            }
            R.id.llMyHomePage -> {/** 专家页 */
                val userInfoBean = UserSession.instance.getUserInfo()
                val uid = userInfoBean?.uid
                if (userInfoBean != null && uid != null) {
                    val anchorId = uid.toLong()
                    val expertInfoBean = ExpertUserInfoBean()
                    expertInfoBean.nickname = userInfoBean.nickname
                    try {
                        expertInfoBean.uid = userInfoBean.uid!!.toLong()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    expertInfoBean.avatar = userInfoBean.user_img
                    ExpertPageActivity.start(requireContext(), anchorId, null)
                }
            }
            R.id.llMyApplyForAnchor -> { //实名认证
                StatService.onEvent(attachedContext, "ApplyAnchor", "实名认证")
                if (ensureLoggedIn(v!!.id)) {
                    val userInfo = UserSession.instance.getUserInfo()
                    // For a real anchor whose anchorState is 2 or 4, the first tap records
                    // have_show_examine_failed and passes the state through. Later taps reset
                    // anchorState to 0, so that state reaches RealNameActivity only once per user
                    // store.
                    if (userInfo?.isRealAnchor() == true) {//如果是跳转到审核失败了
                        if (realNameState.anchorState == 2 || realNameState.anchorState == 4) {
                            if (MmkvStore.currentUserStore().decodeBool("have_show_examine_failed")) {//表示弹过窗口了
                                realNameState.anchorState = 0
                            } else {
                                MmkvStore.currentUserStore().encode("have_show_examine_failed", true)
                            }
                        }
                    }
                    RealNameActivity.start(requireContext(), realNameState)
                }
            }
            R.id.llMyFeedback -> { //意见反馈
                if (ensureLoggedIn(v!!.id)) {
                    context?.startActivity(Intent(context, FeedbackActivity::class.java))
                }
            }
            R.id.llMyMessage ->{//系统消息
                startActivity(Intent(context, MessageCategoryActivity::class.java))
            }
            R.id.llMyChatList ->{//聊天列表
                if (ChatImManager.directChatEnabled) {
                    startActivity(Intent(context, ChatListActivity::class.java))
                } else {
                    // Ignores repeat taps while the check is in flight. ChatPasswordCallback clears
                    // the flag when the request finishes.
                    if (isChatListRequesting) return
                    isChatListRequesting = true
                    showLoading()
                    LiveApi.instance.checkChatPasswordSet(context, ChatPasswordCallback(this, StringDataResult::class.java))
                }
            }
            R.id.llMySetting -> { //设置
                settingEnvironmentLauncher.launch(Intent(context, SettingActivity::class.java))
            }
        }
    }

    /**
     * Kept as a single field so the same instance is passed to registerEvent and unRegisterEvent.
     */
    private val unreadCountListener = ITUINotification { key, subKey, param ->
        onUnreadCountChanged(key, subKey, param)
    }

    /** 私信红点监听 */
    private fun onUnreadCountChanged(key: String?, subKey: String?, param: Map<String, Any?>) {
        // With notifications off or messages intercepted, live updates are dropped. loadUserData
        // then sets the badge to 0.
        if (ChatImManager.isMessageNotify().not() || ChatImManager.isMessageInterception()) {
            return
        }
        // Only a Long value is used. Any other type or a missing key leaves the badge unchanged,
        // and toInt truncates counts beyond the Int range.
        val totalUnreadCount = param["totalUnreadCount"] as? Long
        if (totalUnreadCount != null) {
            val myItem = findViewCached<MyItemView?>(R.id.llMyChatList)
            myItem?.setBadge(totalUnreadCount.toInt())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy. Clearing the cache makes lookups after
        // the view is recreated find the new views.
        clearViewCache()
    }

    override fun logInvisible() {
        super.logInvisible()
        if (UserSession.instance.hasUserInfo()) {
            // Unregisters only when logged in, matching loadUserData, which registers only on the
            // logged-in path.
            TUICore.unRegisterEvent(unreadCountListener) //取消私聊未读消息监听
        }
    }

    override fun logVisible() {
        super.logVisible()
        // The first visible call is skipped because initView has already loaded the data. Every
        // later return to the page reloads it.
        if (hasResumed) {
            loadUserData()
        }
        hasResumed = true
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    private fun loadUserData() {
        if (UserSession.instance.hasUserInfo()) {
            val userInfo = UserSession.instance.getUserInfo()

            showUserInfo(userInfo)
            val unlockRecord = findViewCached<MyItemView?>(R.id.llMyUnlockRecord)
            if (unlockRecord != null) {
                if (KeyAccessChecker.exKeyFlag == null) {
                    KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                        .decodeBool("is_ex_key", false)
                }
                unlockRecord.visibility = if (KeyAccessChecker.exKeyFlag!!) View.GONE else View.VISIBLE
            }
            if (userInfo?.isRealAnchor() == true) {
                findViewCached<View>(R.id.llMyLiveRoom)?.visibility = View.VISIBLE
            } else {
                findViewCached<View>(R.id.llMyLiveRoom)?.visibility = View.GONE
            }

            findViewCached<View>(R.id.llMyMessageAndChat)?.visibility = View.VISIBLE

            LiveApi.instance.getUserProfile(context, object : ResultCallback<UserProfileResult>(UserProfileResult::class.java) {
                override fun handleData(response: UserProfileResult) {
                    val data = response.data
                    if (data != null) {
                        val userInfoBean = userInfo
                        UserSession.instance.updateUserProfile(data)
                        showUserInfo(userInfoBean)
                    }
                }
            })

            //获取钻石
            LiveApi.instance.getWalletBalance(context, object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
                override fun handleData(response: StringDataResult) {
                    val nums = response.data
                    // The pattern accepts an optional sign, digits and an optional fraction, e.g.
                    // "120" or "-3.5". "1e3", an empty or a null value instead switch to the
                    // layout without diamonds.
                    if (!TextUtils.isEmpty(nums) && !nums.isNullOrEmpty()
                        && Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$").matcher(nums).matches()) {
                        bindDiamondNumber(nums)
                    } else {
                        adjustUserItemsMargin()
                    }
                }

                override fun showErrorToast(code: Int?, msg: String?) {
                    super.showErrorToast(code, msg)
                    adjustUserItemsMargin()
                }
            })

            //清除聊天未读
            V2TIMManager.getMessageManager().markC2CMessageAsRead("administrator", null)
            //获取消息未读 在线消息
            LiveApi.instance.postRequestDefault(context, "live-passport/v1.5.9/systemMessage/getUnreadTotalCount", null, object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
                override fun handleData(response: StringDataResult) {
                    val count = response.data
                    if (count.isNullOrEmpty()) {
                        return
                    }
                    // The pattern allows fractions, so "2.5" passes here, but toInt then throws.
                    // The catch keeps the old badge.
                    if (Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$").matcher(count).matches().not()) {
                        return
                    }
                    try {
                        val myItem = findViewCached<MyItemView?>(R.id.llMyMessage)
                        myItem?.setBadge(count.toInt())
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

            // With do-not-disturb or interception on, the chat badge is forced to 0 and no unread
            // listener is registered.
            if (ChatImManager.isMessageNotify().not() || ChatImManager.isMessageInterception()) { // 聊天免打扰 屏蔽消息
                findViewCached<MyItemView?>(R.id.llMyChatList)?.setBadge(0)
            } else {
                V2TIMManager.getConversationManager().getTotalUnreadMessageCount(object : V2TIMValueCallback<Long> {
                    override fun onSuccess(totalUnreadCount: Long) {
                        val myItem = findViewCached<MyItemView?>(R.id.llMyChatList)
                        myItem?.setBadge(totalUnreadCount.toInt())
                    }

                    // Errors leave the chat badge unchanged.
                    override fun onError(code: Int, desc: String) {}
                })

                TUICore.registerEvent("eventTotalUnreadCount", "unreadCountChanged", unreadCountListener) //注册私聊未读消息监听
            }
        } else { //清空用户信息
            findViewCached<TextView>(R.id.tvUserName)?.text = (getString(R.string.yike_net_user) + getString(R.string.app_name))
            findViewCached<View>(R.id.lvLevelView)?.visibility = View.GONE
            findViewCached<TextView>(R.id.tvMyLoginImmediately)?.visibility = View.VISIBLE
            findViewCached<TextView>(R.id.tvMyIntroduce)?.visibility = View.GONE
            findViewCached<SimpleDraweeView>(R.id.sdvUserAvatar)?.setImageURI("")

            findViewCached<View>(R.id.llMyUnlockRecord)?.visibility = View.GONE
            findViewCached<View>(R.id.llMyLiveRoom)?.visibility = View.GONE
            findViewCached<View>(R.id.llMyHomePage)?.visibility = View.GONE
            findViewCached<View>(R.id.llMyMessageAndChat)?.visibility = View.GONE
            // The logged-out state shows the apply text and hides the home-page entry.
            updateAnchorEntry(false)
            adjustUserItemsMargin()
        }
    }

    /**
     * Counterpart of adjustUserItemsMargin: shows the diamond block unless is_ex_key is set, and
     * pulls the items up to a 20dp top margin instead of 80dp.
     */
    private fun bindDiamondNumber(nums: String) {
        val diamondContainer = findViewCached<ConstraintLayout>(R.id.clDiamondContainer)
        if (diamondContainer != null) {
            if (KeyAccessChecker.exKeyFlag == null) {
                KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                    .decodeBool("is_ex_key", false)
            }
            diamondContainer.visibility = if (KeyAccessChecker.exKeyFlag!!) View.GONE else View.VISIBLE
        }
        val ctvDiamond = findViewCached<CustomTextView>(R.id.ctvDiamonNum)
        ctvDiamond?.text = nums
        val params = findViewCached<LinearLayout>(R.id.llUserItems)?.layoutParams as? ConstraintLayout.LayoutParams
        params?.let {
            // getDimension returns pixels as a float, and toInt drops the fraction.
            val min = resources.getDimension(R.dimen.twenty_dp).toInt()
            params.setMargins(it.leftMargin, min, it.rightMargin, it.bottomMargin)
        }
    }

    /** 根据实名与主播审核状态刷新主播入口 */
    fun refreshAnchorEntry() {
        // Either state being non-zero counts as an anchor, e.g. expertState 0 with anchorState 1
        // still shows the anchor entry.
        updateAnchorEntry(realNameState.expertState != 0 || realNameState.anchorState != 0)
    }

    /** 更新主播入口 */
    private fun updateAnchorEntry(isAnchor: Boolean) {
        if (isAnchor) {
            findViewCached<MyItemView?>(R.id.llMyApplyForAnchor)?.setText(
                context?.resources?.getText(R.string.my_chaozhen)?.toString()
            )
            findViewCached<View>(R.id.llMyHomePage)?.visibility = View.VISIBLE
        } else {
            findViewCached<MyItemView?>(R.id.llMyApplyForAnchor)?.setText(
                context?.resources?.getText(R.string.my_apply_for_anchor)?.toString()
            )
            findViewCached<View>(R.id.llMyHomePage)?.visibility = View.GONE
        }
    }

    private fun showUserInfo(userInfo: UserInfoBean?) {
        if (userInfo != null) {
            findViewCached<TextView>(R.id.tvUserName)?.text = userInfo.nickname
            findViewCached<View>(R.id.lvLevelView)?.visibility = View.VISIBLE
            findViewCached<LevelView?>(R.id.lvLevelView)?.setLevel(userInfo.level)
            findViewCached<TextView>(R.id.tvMyLoginImmediately)?.visibility = View.GONE
            findViewCached<TextView>(R.id.tvMyIntroduce)?.visibility = View.VISIBLE
            if (!userInfo.signature.isNullOrEmpty()) { //个人简介
                findViewCached<TextView>(R.id.tvMyIntroduce)?.text = userInfo.signature
            } else {
                findViewCached<TextView>(R.id.tvMyIntroduce)?.text = context?.getString(R.string.expert_introduce_placeholder)
            }
            findViewCached<SimpleDraweeView>(R.id.sdvUserAvatar)?.setImageURI(userInfo.user_img)
            if (KeyAccessChecker.isAllowedCode3001()) {
                if (KeyAccessChecker.prtKeyFlag == null) {
                    KeyAccessChecker.prtKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                        .decodeBool("is_prt_key", false)
                }
                if (KeyAccessChecker.prtKeyFlag!!.not()) {
                    //实名认证的状态可以直接，超真播主及以上
                    if (userInfo.isRealAnchor()) {
                        // Real anchors skip both requests and get fixed states, expertState 1 and
                        // anchorState 3.
                        updateAnchorEntry(true)
                        realNameState.expertState = 1
                        realNameState.anchorState = 3
                    } else {
                        // 两个状态都返回后再刷新主播入口
                        var realNameLoaded = false
                        var anchorStatusLoaded = false
                        LiveApi.instance.postRequest(context, "live-passport/v2.2.0/user/getRealNameStatus", null, CacheMode.FIRST_CACHE_THEN_REQUEST, object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
                            override fun handleData(response: StringDataResult) {
                                try {
                                    // Null data makes JSONObject("") throw. The catch keeps the
                                    // previous expertState, and the result still counts as loaded.
                                    val jo = JSONObject(response.data ?: "")
                                    realNameState.expertState = jo.optInt("expertState", 0)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                                realNameLoaded = true
                                if (anchorStatusLoaded) {
                                    refreshAnchorEntry()
                                }
                            }
                        })
                        LiveApi.instance.postRequest(context, "live-api/v1.5.9/anchors/getAnchorStatus", null, CacheMode.FIRST_CACHE_THEN_REQUEST, object : ResultCallback<AnchorStatusResult>(AnchorStatusResult::class.java) {
                            override fun handleData(response: AnchorStatusResult) {
                                // Null data leaves anchorState unchanged but still counts as
                                // loaded.
                                response.data?.let {
                                    realNameState.anchorState = it.status
                                }
                                anchorStatusLoaded = true
                                if (realNameLoaded) {
                                    refreshAnchorEntry()
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Returns false when no user is logged in and first posts a login request that carries the
     * tapped view id.
     */
    private fun ensureLoggedIn(viewId: Int): Boolean {
        val userSession = UserSession.instance
        if (!userSession.hasUserInfo()) {
            EventBus.getDefault().post(MainRequestLoginEvent(false, false, viewId))
            return false
        }
        return true
    }

    /**
     * Hides the diamond block and sets an 80dp top margin on the items. Used when logged out, when
     * is_ex_key is set, or when the balance is missing or fails.
     */
    private fun adjustUserItemsMargin() {
        findViewCached<ConstraintLayout>(R.id.clDiamondContainer)?.visibility = View.GONE

        val params = findViewCached<LinearLayout>(R.id.llUserItems)?.layoutParams as? ConstraintLayout.LayoutParams
        params?.let {
            val min = resources.getDimension(R.dimen.eighty_dp).toInt()
            params.setMargins(it.leftMargin, min, it.rightMargin, it.bottomMargin)
        }
    }

    /** 按 id 查找视图并缓存 */
    fun <T : View?> findViewCached(id: Int): T? {
        // Only found views are cached. A miss is looked up again on every call, and before the
        // view exists the result is null.
        var view = viewCache[id]
        if (view == null) {
            val rootView = getView()
            if (rootView != null) {
                view = rootView.findViewById(id)
                if (view != null) {
                    viewCache[id] = view
                }
            }
        }
        // as? returns null on a type mismatch instead of throwing.
        @Suppress("UNCHECKED_CAST")
        return view as? T
    }
}
