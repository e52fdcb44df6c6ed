/*
 * Runs the app's five-tab main screen: each HomeTabItem pairs a bottom-bar view with a fragment,
 * and tab clicks swap fragments and post tab-change events on EventBus. The starting tab comes
 * from a route list in the intent, then from saved state, then from an "index" query parameter.
 * onNewIntent reroutes by simulating a tab click. onCreate also starts the P2P, statistics and
 * update checks according to flags stored in MMKV. While started, the activity listens for
 * EventBus login and privacy events and for group IM messages, and shows a one-time match-finish
 * notice whose click opens a video detail screen.
 */
package com.evrobex.mitebex.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.airbnb.lottie.LottieAnimationView
import com.baidu.mobstat.StatService
import com.lzy.okgo.cache.CacheMode
import com.tencent.android.tpush.XGPushConfig
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMUserInfo
import com.tencent.jg.R
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import com.evrobex.mitebex.R as LiveR
import com.evrobex.mitebex.app.MiteBexApplication
import com.evrobex.mitebex.model.MainRequestLoginEvent
import com.evrobex.mitebex.model.MainTabChangedEvent
import com.evrobex.mitebex.model.MainTabClickAgain
import com.evrobex.mitebex.model.MatchVideoInfoResult
import com.evrobex.mitebex.model.PrivateStateEvent
import com.evrobex.mitebex.model.WatchMatchBean
import com.evrobex.mitebex.model.XP2PConfigBean
import com.evrobex.mitebex.model.XP2PConfigResult
import com.evrobex.mitebex.utils.VideoDataChanged
import com.evrobex.mitebex.widgets.BaseNoticeView
import com.evrobex.mitebex.widgets.HomeTabItem
import com.evrobex.mitebex.widgets.MatchFinishNoticeView
import app.anchor.detail.BaseActivity
import app.home.fragment.CommunityFragment
import app.home.fragment.HomeDataFragment
import app.home.fragment.HomeFragment
import app.home.fragment.MatchLiveTabFragment
import app.home.fragment.MinePageFragment
import app.live.util.ActivityJumpGuard
import app.live.util.LiveApi
import app.live.util.ChatImManager
import app.live.util.KeyAccessChecker
import app.live.util.MessageParser
import app.live.util.MmkvStore
import app.live.util.OnePassLoginHelper
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import app.live.util.UpdateChecker
import app.live.util.XP2PConfigCallback
import app.live.util.XP2PManager
import java.util.regex.Pattern
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun startWithFragments(context: Context, array: ArrayList<String>) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("navigate_to_main_fragments", array)
            context.startActivity(intent)
        }
    }

    private lateinit var homeTab: HomeTabItem
    private lateinit var communityTab: HomeTabItem
    private lateinit var matchTab: HomeTabItem
    private lateinit var dataTab: HomeTabItem
    private lateinit var myTab: HomeTabItem
    private lateinit var tabItems: List<HomeTabItem>
    /**
     * The index into tabItems of the visible tab. It is written by the tab click handler, saved in
     * onSaveInstanceState and read by groupListener to filter messages.
     */
    var currentIndex = 0
    /**
     * This is true only between onStart and onStop, so IM messages that arrive while the screen is
     * hidden are ignored.
     */
    private var isStarted = false
    private var lastBackPressTime = 0L
    val viewCache = mutableMapOf<Int, View>()
    /**
     * This helper receives both activity results and login requests, so one instance must live as
     * long as the activity.
     */
    private val resultHelper = OnePassLoginHelper()

    override fun initView() {
        // Taken before the loop so the initial click below targets the tab chosen in onCreate.
        val index = currentIndex
        for (item in tabItems) {
            (findViewCached(LiveR.id.llItems) as LinearLayout?)
                ?.addView(item, LinearLayout.LayoutParams(0, -1).apply { weight = 1f })
            item.setOnClickListener { tab ->
                val selectedItem = tabItems.lastOrNull { it.isSelected }
                if (tab != selectedItem) {
                    for (item in tabItems) {
                        item.isSelected = item == tab
                        if (item.isSelected) {
                            (item.findCachedView(LiveR.id.ivHome) as ImageView?)?.visibility = View.INVISIBLE
                            (item.findCachedView(LiveR.id.lavHome) as LottieAnimationView?)?.visibility = View.VISIBLE
                            (item.findCachedView(LiveR.id.lavHome) as LottieAnimationView?)?.playAnimation()
                        } else {
                            (item.findCachedView(LiveR.id.ivHome) as ImageView?)?.visibility = View.VISIBLE
                            (item.findCachedView(LiveR.id.lavHome) as LottieAnimationView?)?.visibility = View.INVISIBLE
                        }
                    }
                    // With a null old fragment, as on the initial click, this only shows the new
                    // one.
                    switchFragment(selectedItem?.fragment, (tab as? HomeTabItem)?.fragment, R.id.flMainContainer)
                    val selectedIndex = currentIndex
                    val newIndex = tabItems.indexOf(tab)
                    currentIndex = newIndex
                    // Carries the old and the new index. On the initial click both equal the
                    // starting index.
                    EventBus.getDefault().post(MainTabChangedEvent(selectedIndex, newIndex))
                } else {
                    // A tap on the tab that is already selected swaps nothing; it only tells
                    // listeners which tab was tapped again.
                    EventBus.getDefault().post(MainTabClickAgain(currentIndex))
                }
            }
        }
        // Selects the starting tab through the same listener, so the fragment, icons and event are
        // set up exactly as for a user tap.
        tabItems[index].callOnClick()
    }

    override fun loadData2() {
        val watchMatchBean = MmkvStore.currentUserStore().decodeParcelable("watch_long_time_match", WatchMatchBean::class.java)
        // Only an explicit false counts here, so a stored bean whose hasShow is null gets no
        // request.
        if (watchMatchBean != null && watchMatchBean.hasShow == false) {
            val matchId = watchMatchBean.matchId
            // The response passes through showMatchFinishNotice, which checks the match id again
            // before it shows anything.
            val callback = object : ResultCallback<MatchVideoInfoResult>(MatchVideoInfoResult::class.java) {
                override fun handleData(response: MatchVideoInfoResult) {
                    showMatchFinishNotice(response.data)
                }
            }
            if (matchId != null) {
                val params: HashMap<String, Any> = LinkedHashMap()
                params["matchId"] = matchId
                LiveApi.instance.requestCached(
                    this, "api/v2.0.0/video/matchVideoinfo", params, null, callback, LiveApi.ApiDomain.SCORE
                )
            }
        }
        // With FIRST_CACHE_THEN_REQUEST the callback can run twice: once with the cached config
        // and again after the network reply.
        LiveApi.instance.getP2pConfig(
            this, CacheMode.FIRST_CACHE_THEN_REQUEST, XP2PConfigCallback(this, XP2PConfigResult::class.java)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so that login flows started by startOnePass or prefetchMobileNumber get their
        // results.
        resultHelper.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The activity closes only on a second press within 2000 ms. Example: with presses at
        // 10000 and 11500 ms, the second closes it; a second press at 12500 ms shows the prompt
        // again instead.
        if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            val exitTip = "再按一次退出" + getString(R.string.app_name)
            if (!TextUtils.isEmpty(exitTip)) {
                Log.d("ToastUtils", "show msg:$exitTip")
                val now = System.currentTimeMillis()
                // Drop toasts within 500 ms of the last one, and repeats of the same text within 3 s
                if (now - ToastUtils.lastToastTime >= 500L &&
                    (now - ToastUtils.lastToastTime >= 3000L || exitTip != ToastUtils.lastToastText)
                ) {
                    Toast.makeText(MiteBexApplication.getInstance(), exitTip, Toast.LENGTH_LONG).show()
                    ToastUtils.lastToastTime = now
                    ToastUtils.lastToastText = exitTip
                }
            }
            // This is updated even when the toast was suppressed, so the 2000 ms window always
            // counts from the latest press.
            lastBackPressTime = System.currentTimeMillis()
            return
        }
        super.onBackPressed()
    }

    override fun shouldDelayLoad(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tabs are built before setContentView and only attached to the layout in initView.
        homeTab = HomeTabItem(this, R.string.home_menu_home, R.drawable.home_menu_home_selector, "index_home.json", HomeFragment())
        communityTab = HomeTabItem(this, R.string.home_menu_community, R.drawable.home_menu_community_selector, "index_community.json", CommunityFragment())
        matchTab = HomeTabItem(this, R.string.home_menu_match, R.drawable.home_menu_match_selector, "index_match.json", MatchLiveTabFragment())
        dataTab = HomeTabItem(this, R.string.home_menu_data, R.drawable.home_menu_data_selector, "index_data.json", HomeDataFragment())
        myTab = HomeTabItem(this, R.string.home_menu_mine, R.drawable.home_menu_mine_selector, "index_mine.json", MinePageFragment())
        tabItems = arrayOf(homeTab, communityTab, matchTab, dataTab, myTab).toList()
        for ((index, item) in tabItems.withIndex()) {
            // Each fragment learns its own tab position, in the order of tabItems.
            item.fragment?.let {
                it.setCurrentIndex(index)
            }
        }
        var handleByFragments = false
        try {
            val list = intent.getStringArrayListExtra("navigate_to_main_fragments")
            if (list != null && list.isNotEmpty()) {
                handleByFragments = true
                val itemType = list[0]
                // The pattern accepts an optional sign, digits and an optional fraction. Anything
                // else is treated as a fragment class name.
                val indexEntity = if (itemType.isNullOrEmpty()) false else Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?\$").matcher(itemType)
                    .matches()
                if (!indexEntity) {
                    for ((index, item) in tabItems.withIndex()) {
                        // Matches the runtime simple class name, so a route names a tab by its
                        // fragment class, e.g. "HomeFragment".
                        if (item.fragment?.javaClass?.simpleName == itemType) {
                            currentIndex = index
                            item.fragment?.navigateByNames(list)
                            break
                        }
                    }
                } else {
                    // A value with a fraction, such as "1.5", passes the pattern but makes toInt
                    // throw. The catch below then leaves currentIndex at 0.
                    val number = itemType.toInt()
                    // Numbers below zero or at or above the tab count are ignored.
                    if (number >= 0 && number < tabItems.size) {
                        currentIndex = number
                        tabItems[number].fragment?.navigateByNames(list)
                    }
                }
            }
            // A route list in the intent takes priority over saved state and over the deep-link
            // query.
            if (!handleByFragments) {
                // getInt returns 0 when the key is missing, so whenever a saved bundle exists the
                // query parameter is never consulted.
                val bundleIndex: Int? = savedInstanceState?.getInt("current_index")
                if (bundleIndex != null) {
                    currentIndex = bundleIndex
                } else {
                    // A non-numeric "index" makes toInt throw; the exception is caught below and
                    // the current index is kept.
                    val queryIndex = intent.data?.getQueryParameter("index")?.toInt()
                    if (queryIndex != null && queryIndex >= 0 && queryIndex < tabItems.size) {
                        currentIndex = queryIndex
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        setContentView(R.layout.activity_main)
        var cachedConfig: XP2PConfigBean? = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
            .decodeParcelable("config_key", XP2PConfigBean::class.java)
        // The cached P2P config is kept only if appId, appKey and appSecret are all non-blank, and
        // only then is XP2PManager initialised.
        cachedConfig = if (cachedConfig?.appId.isNullOrBlank()) null else (if (cachedConfig?.appKey.isNullOrBlank()) null else if (cachedConfig?.appSecret.isNullOrBlank()) null else cachedConfig)
        if (cachedConfig != null) {
            XP2PManager.instance.init(MiteBexApplication.getInstance().applicationContext)
        }
        try {
            val info = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            // The statistics service is set up on every launch; whether it actually starts is
            // decided below by setStatAuthorized.
            StatService.init(this, info.metaData.getString("BaiduMobAd_STAT_ID", null), "Official")
            StatService.setOn(this, 16)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // If consent is stored, statistics start at once. Otherwise they start only when neither
        // the "is_ex_key" flag nor the "is_prt_key" flag is set.
        if (MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY").decodeBool("agree_private_key")) {
            setStatAuthorized(true)
            initUmengSdk(true)
        } else {
            KeyAccessChecker.hasExKey
                ?: MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY").containsKey("is_ex_key")
            if (KeyAccessChecker.exKeyFlag == null) {
                // The flags are read from MMKV once and cached in KeyAccessChecker, so later reads
                // in the process skip storage.
                KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                    .decodeBool("is_ex_key", false)
            }
            if (!KeyAccessChecker.exKeyFlag!!) {
                if (KeyAccessChecker.prtKeyFlag == null) {
                    KeyAccessChecker.prtKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                        .decodeBool("is_prt_key", false)
                }
                if (!KeyAccessChecker.prtKeyFlag!!) {
                    setStatAuthorized(true)
                    initUmengSdk(true)
                }
            }
        }
        // Compares the formatted current time with the stored "show_dialog_key" value, so the
        // update check runs only when they differ.
        if (UpdateChecker.dateFormat.format(System.currentTimeMillis()) !=
            MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY").decodeString("show_dialog_key")
        ) {
            Handler(Looper.getMainLooper())
                .postDelayed({
                    UpdateChecker.checkUpdate(this, false)
                }, 500L)
        }
        (findViewCached(LiveR.id.mfnNoticeView) as BaseNoticeView?)?.onViewClickListener = View.OnClickListener {
            onNoticeClicked(it)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MainRequestLoginEvent?) {
        if (event == null) {
            return
        }
        // Prefetch requests skip the duplicate guard and return without starting a login.
        if (event.isPrefetch) {
            resultHelper.prefetchMobileNumber(this, false, event.isDialog, event.requestCode)
            return
        }
        val resId = event.resId
        val now = System.currentTimeMillis()
        // Ignore a repeated request for the same id within one second
        if (ActivityJumpGuard.lastViewId == resId && now - ActivityJumpGuard.lastClickTime < 1000L) {
            return
        }
        ActivityJumpGuard.lastViewId = resId
        ActivityJumpGuard.lastClickTime = now
        resultHelper.startOnePass(this, event.isDialog, event.requestCode)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let { routeIntent ->
            val list = routeIntent.getStringArrayListExtra("navigate_to_main_fragments")
            if (list != null && list.isNotEmpty()) {
                val itemType = list[0]
                val indexEntity = if (itemType.isNullOrEmpty()) false else Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?\$").matcher(itemType)
                    .matches()
                // If a class name matches no tab, this stays on the current tab. The click below
                // then posts MainTabClickAgain and still forwards the list.
                var targetIndex = currentIndex
                if (!indexEntity) {
                    for ((index, item) in tabItems.withIndex()) {
                        if (item.fragment?.javaClass?.simpleName == itemType) {
                            targetIndex = index
                            break
                        }
                    }
                } else {
                    // A fractional value such as "1.5" yields null here and abandons the whole
                    // reroute.
                    val number = itemType.toIntOrNull() ?: return@let
                    if (number >= 0 && number < tabItems.size) {
                        targetIndex = number
                    }
                }
                // The click handler updates currentIndex, so the tab event carries the old index.
                if (targetIndex >= 0 && targetIndex < tabItems.size) {
                    val targetItem = tabItems[targetIndex]
                    targetItem.callOnClick()
                    targetItem.fragment?.navigateByNames(list)
                }
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        if (UpdateChecker.forceUpdate) {
            UpdateChecker.checkUpdate(this, false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Read back in onCreate when the intent carries no route list.
        outState.putInt("current_index", currentIndex)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        isStarted = true
        // Registering here and unregistering in onStop means login and privacy events are only
        // handled while the screen is visible.
        EventBus.getDefault().register(this)
        XGPushConfig.resetHuaweiBadgeNum(this)
        // The same listener object must be passed to quitRoom in onStop to detach it.
        ChatImManager.enterRoom(groupListener)
    }

    override fun onStop() {
        super.onStop()
        isStarted = false
        EventBus.getDefault().unregister(this)
        ChatImManager.quitRoom(groupListener)
    }

    private val groupListener = object : ChatImManager.ImMessageListener {
        override fun onMemberEnter2(groupId: String?, memberInfoList: List<V2TIMGroupMemberInfo>?) {
        }

        override fun onGroupTextMessage(groupId: String?, extra: String?, sender: V2TIMGroupMemberInfo?, content: String?) {
        }

        override fun onGroupCustomMessage(groupId: String?, msgId: String?, sender: V2TIMGroupMemberInfo?, content: String?) {
            // Custom messages are handled only while the screen is started and the home, match or
            // data tab is showing. The community and mine tabs ignore them.
            if (!isStarted || currentIndex != tabItems.indexOf(homeTab) && currentIndex != tabItems.indexOf(matchTab) && currentIndex != tabItems.indexOf(dataTab)) {
                return
            }
            try {
                (MessageParser.parseCustomMessage(content) as? VideoDataChanged)?.let {
                    showMatchFinishNotice(it)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        override fun onC2cCustomMessage(userId: String?, sender: V2TIMUserInfo?, content: String?) {
        }

        override fun onJoined() {
        }
    }

    private fun showMatchFinishNotice(changed: VideoDataChanged?) {
        // Without a video id the notice could not open anything, so nothing is shown.
        if (changed?.id == null) {
            return
        }
        val watchMatchBean = MmkvStore.currentUserStore().decodeParcelable("watch_long_time_match", WatchMatchBean::class.java)
        // Here a null hasShow counts as not shown, whereas loadData2 requires an explicit false.
        if (watchMatchBean != null && watchMatchBean.matchId == changed.matchId && watchMatchBean.hasShow != true) {
            (findViewCached(LiveR.id.mfnNoticeView) as MatchFinishNoticeView)
                .showFinishNotice(changed.id!!, changed.aimg, changed.bimg)
            // Persisting hasShow as true makes the notice one-time: both loadData2 and later IM
            // messages then skip it.
            watchMatchBean.hasShow = true
            MmkvStore.currentUserStore().encode("watch_long_time_match", watchMatchBean)
        }
    }

    fun setStatAuthorized(authorized: Boolean) {
        // With false, the state is recorded but the service is not started.
        StatService.setAuthorizedState(this, authorized)
        if (authorized) {
            StatService.start(this)
        }
    }

    fun initUmengSdk(enable: Boolean) {
        if (enable) {
            // Nothing is done when the SDK is disabled; an SDK that is already initialised is left
            // as it is.
            UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Official", 1, null)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PrivateStateEvent?) {
        if (event == null) {
            return
        }
        // Lets a privacy-consent change made elsewhere switch statistics and the SDK on at
        // runtime.
        setStatAuthorized(event.authorizedState)
        initUmengSdk(event.authorizedState)
    }

    fun onNoticeClicked(view: View) {
        val matchFinishNoticeView = findViewCached(LiveR.id.mfnNoticeView) as MatchFinishNoticeView? ?: return
        // Without a video id stored in the notice, the click does nothing.
        val videoId = matchFinishNoticeView.videoId?.toLong() ?: return
        val now = System.currentTimeMillis()
        // Ignore a repeated click on the same view within one second
        if (ActivityJumpGuard.lastViewId == view.id && now - ActivityJumpGuard.lastClickTime < 1000L) {
            return
        }
        ActivityJumpGuard.lastViewId = view.id
        ActivityJumpGuard.lastClickTime = now
        // Opens the video detail screen with the id as a Long under "video_id_key".
        val intent = Intent(view.context, VideoDetailActivity::class.java)
        intent.putExtra("video_id_key", videoId)
        view.context?.startActivity(intent)
    }

    fun findViewCached(viewId: Int): View? {
        // Looks up each id once and then serves it from viewCache.
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById<View>(viewId)
            // Only hits are stored, so a lookup made before setContentView returns null without
            // caching a miss, and a later call still finds the view.
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }
}
