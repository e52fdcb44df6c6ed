/*
 * Hosts a two-tab header that switches between a live child fragment (position 0) and a score
 * child fragment (any other position), and saves the chosen position in MMKV so initData can
 * restore it. The header also shows a banner image, plus filter and setting buttons whose
 * visibility follows the active tab and MatchScoreTabChangedEvent posts. While the fragment
 * exists, a chat-room listener turns incoming group custom messages into MatchChangedEvent posts.
 * Views are looked up through an id-keyed cache that is cleared when the view is destroyed.
 * initView must run before getChildTabs, because it assigns the lateinit child fragments.
 */
package app.home.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.lzy.okgo.cache.CacheMode
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMUserInfo
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.MatchSettingActivity
import com.evrobex.mitebex.activity.ScoreSettingActivity
import com.evrobex.mitebex.fragment.MatchLiveFragment
import com.evrobex.mitebex.model.BannerResult
import com.evrobex.mitebex.model.MatchChangedEvent
import com.evrobex.mitebex.model.MatchScoreTabChangedEvent
import com.evrobex.mitebex.model.SelectMatchIdBean
import com.evrobex.mitebex.utils.ScoreDataChangedBean
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import app.live.util.LiveApi
import app.live.util.ChatImManager
import app.live.util.MatchScoreManager
import app.live.util.MessageParser
import app.live.util.ResultCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.internals.AnkoInternals
import org.greenrobot.eventbus.ThreadMode

/**
 * @description 比分/直播tab
 */
class MatchLiveTabFragment : TabFragment(R.layout.fragment_match_live_tab), View.OnClickListener {
    // 直播
    private lateinit var matchLiveFragment: MatchLiveFragment

    // 比分
    private lateinit var matchScoreFragment: ScoreFragment

    /**
     * Assigned in initListeners. Clicking ivMatchFilter before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var matchSettingLauncher: ActivityResultLauncher<Intent>

    /**
     * Maps view id to view. Only non-null lookups are stored.
     */
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    /**
     * Registered in initView and removed in onDestroy. Only group custom messages are handled; the
     * other callbacks do nothing.
     */
    private val groupMsgListener = object : ChatImManager.ImMessageListener {
        override fun onGroupTextMessage(
            groupID: String?,
            msgID: String?,
            sender: V2TIMGroupMemberInfo?,
            text: String?
        ) {

        }

        override fun onC2cCustomMessage(userID: String?, sender: V2TIMUserInfo?, text: String?) {

        }

        override fun onGroupCustomMessage(
            groupID: String?,
            msgID: String?,
            sender: V2TIMGroupMemberInfo?,
            text: String?
        ) {
            // Messages that arrive while the fragment is detached are dropped.
            if (!isAdded) {
                return
            }
            // When visible, the message is parsed into score payloads. When hidden, a
            // MatchChangedEvent with a null list is posted instead, without parsing.
            if (isVisible) {
                try {
                    val formatMessage = MessageParser.parseCustomMessage(text)
                    if (formatMessage is ScoreDataChangedBean) {
                        val list = MessageParser.parseScorePayloads(
                            formatMessage.data?.topic,
                            formatMessage.data?.payload
                        )
                        // An empty or null payload list posts nothing.
                        if (!list.isNullOrEmpty()) {
                            EventBus.getDefault().post(MatchChangedEvent(list))
                        }
                    }

                } catch (e: Exception) {
                    // Parse failures are logged and swallowed, so one bad message does not stop
                    // later ones.
                    e.printStackTrace()
                }
            } else {
                EventBus.getDefault().post(MatchChangedEvent(null))
            }
        }

        override fun onJoined() {
        }

        override fun onMemberEnter2(
            groupID: String?,
            memberList: List<V2TIMGroupMemberInfo>?
        ) {

        }

    }

    override fun initData() {
        super.initData()
        // 默认直播tab
        val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "your_mmkv_crypt_key")
        // decodeInt returns 0 when the key was never written, so a first launch opens the live
        // tab.
        switchToTab(mmkv.decodeInt("selected_tab_index"))
    }

    override fun initListeners() {
        // The network request runs only when bannerConfig is unset. Otherwise the existing config
        // is reused without a request.
        if (bannerConfig == null) {
            LiveApi.instance.getBanners(
                attachedContext,
                "1,4,5",
                CacheMode.IF_NONE_CACHE_REQUEST,
                object : ResultCallback<BannerResult>(BannerResult::class.java) {
                    // With IF_NONE_CACHE_REQUEST, a cached result is routed through the same
                    // handler as fresh data.
                    override fun handleCacheData(response: BannerResult?) {
                        if (response != null) {
                            handleData(response)
                        }
                    }

                    override fun handleData(response: BannerResult) {
                        // Stores the result both in bannerConfig and in MMKV under
                        // BANNER_CONFIG_RESULT_BEAN.
                        bannerConfig = response
                        val mmkv =
                            MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "your_mmkv_crypt_key")
                        mmkv.encode("BANNER_CONFIG_RESULT_BEAN", response)
                        response.data?.forEach {
                            // Only the first entry with locationId 4 sets the header image. For
                            // example, entries with ids 1, 4, 4 use the second entry and skip the
                            // third. A null imageUrl produces a request with a null source.
                            if (it.locationId == 4) {
                                val mSdvHeadView =
                                    findCachedView(R.id.ivTopBg) as SimpleDraweeView?
                                mSdvHeadView?.setImageRequest(
                                    ImageRequestBuilder.newBuilderWithSource(
                                        if (it.imageUrl != null) Uri.parse(
                                            it.imageUrl
                                        ) else null
                                    )
                                        .build()
                                )
                                // Leaves handleData entirely, stopping the forEach after the first
                                // match.
                                return
                            }
                        }

                    }
                })
        } else run banner@{
            // Same rule as the network path: the first locationId 4 entry wins.
            bannerConfig?.data?.forEach {
                if (it.locationId == 4) {
                    val mSdvHeadView = findCachedView(R.id.ivTopBg) as SimpleDraweeView?
                    mSdvHeadView?.setImageRequest(
                        ImageRequestBuilder.newBuilderWithSource(
                            if (it.imageUrl != null) Uri.parse(
                                it.imageUrl
                            ) else null
                        ).build()
                    )
                    // Exits only the labelled run block, so the launcher registration below still
                    // runs.
                    return@banner
                }
            }
        }


        // Handles MatchSettingActivity's result. Cancelled or non-OK results change nothing.
        matchSettingLauncher =
            registerForActivityResult(StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {

                    // Yields 0 when the extra is missing but the data intent exists. Yields null
                    // only when there is no data intent.
                    val type = result.data?.getIntExtra("SCORE_CURRENT_TYPE", 0)
                    val date = result.data?.getStringExtra("SCORE_CURRENT_DATE")
                    val leagueId =
                        result.data?.getStringArrayListExtra("SELECT_SETTING_MATCH_ID")
                    // A missing league id list skips saving, while a null date is still saved as
                    // null.
                    if (type != null && leagueId != null) {
                        MatchScoreManager.saveFilterLeagueIds(
                            SelectMatchIdBean(
                                type,
                                date,
                                leagueId
                            )
                        )
                    }
                }
            }
    }

    override fun initView() {
        (findCachedView(R.id.tvMatchTypeLive) as TextView?)?.setOnClickListener(this)
        (findCachedView(R.id.tvMatchTypeScore) as TextView?)?.setOnClickListener(this)
        (findCachedView(R.id.ivMatchFilter) as ImageView?)?.setOnClickListener(this)
        (findCachedView(R.id.ivMatchSetting) as ImageView?)?.setOnClickListener(this)
        // Joins the room once per view creation; leaving happens in onDestroy, not onDestroyView.
        ChatImManager.enterRoom(groupMsgListener)
        matchLiveFragment = MatchLiveFragment(null)
        matchScoreFragment = ScoreFragment()
    }

    /**
     * Order matters: index 0 is the live fragment and index 1 is the score fragment, matching the
     * positions used by switchToTab.
     */
    override fun getChildTabs(): MutableList<TabFragment> {
        return arrayOf(
            matchLiveFragment,
            matchScoreFragment
        ).toMutableList()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Switches only when live is not already selected, so repeated taps do not reset the
            // tab.
            R.id.tvMatchTypeLive -> {
                findCachedView(R.id.tvMatchTypeLive)?.let {
                    if (!it.isSelected) {
                        switchToTab(0)
                    }
                }
            }
            R.id.tvMatchTypeScore -> {
                // Reads the live label's state: if live is selected, the score tab is not, so the
                // tap switches to position 1.
                findCachedView(R.id.tvMatchTypeLive)?.let {
                    if (it.isSelected) {
                        switchToTab(1)
                    }
                }
            }
            R.id.ivMatchFilter -> { //筛选
                // Passes the current score type and date so the settings screen opens on the same
                // filter; the reply arrives in the launcher callback.
                val intent = Intent(attachedContext, MatchSettingActivity::class.java)
                intent.putExtra(
                    "SCORE_CURRENT_TYPE",
                    MatchScoreManager.lastType
                )
                intent.putExtra(
                    "SCORE_CURRENT_DATE",
                    MatchScoreManager.currentDate
                )
                matchSettingLauncher.launch(intent, null)
            }
            R.id.ivMatchSetting -> { //比分设置
                // Opens ScoreSettingActivity with no extras.
                AnkoInternals.internalStartActivity(attachedContext, ScoreSettingActivity::class.java, arrayOf())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the listener added in initView so the room no longer calls back into this
        // fragment.
        ChatImManager.quitRoom(groupMsgListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops views from the destroyed hierarchy so a recreated view is looked up fresh.
        viewCache.clear()
    }

    /**
     * Acts only while the score tab is selected. Type 0 shows both buttons, types 2 and 3 show
     * only the filter, and any other type or a null event hides both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MatchScoreTabChangedEvent?) {
        if ((findCachedView(R.id.tvMatchTypeScore) as TextView?)?.isSelected ?: false) {
            if (event?.type == 0 ||
                event?.type == 2 ||
                event?.type == 3
            ) {
                (findCachedView(R.id.ivMatchFilter) as ImageView?)?.visibility = View.VISIBLE
            } else {
                (findCachedView(R.id.ivMatchFilter) as ImageView?)?.visibility = View.GONE
            }

            if (event?.type == 0) {
                (findCachedView(R.id.ivMatchSetting) as ImageView?)?.visibility = View.VISIBLE
            } else {
                (findCachedView(R.id.ivMatchSetting) as ImageView?)?.visibility = View.GONE
            }
        }

    }

    /**
     * Position 0 hides both buttons and selects the live label. Any other value, for example 1,
     * shows both buttons and selects the score label. The position is then saved for the next
     * initData.
     */
    override fun switchToTab(position: Int) {
        super.switchToTab(position)
        val isLive = position == 0
        // 直播
        if (isLive) {
            (findCachedView(R.id.ivMatchFilter) as ImageView?)?.visibility = View.GONE
            (findCachedView(R.id.ivMatchSetting) as ImageView?)?.visibility = View.GONE
        } else { // 赛况
            (findCachedView(R.id.ivMatchFilter) as ImageView?)?.visibility = View.VISIBLE
            (findCachedView(R.id.ivMatchSetting) as ImageView?)?.visibility = View.VISIBLE
        }
        findCachedView(R.id.tvMatchTypeLive)?.let {
            (it as TextView).isSelected = isLive
        }
        findCachedView(R.id.tvMatchTypeScore)?.let {
            (it as TextView).isSelected = !isLive
        }
        val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "your_mmkv_crypt_key")
        mmkv.encode("selected_tab_index", position)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    // Finds a view in the fragment's view by id and caches it
    fun findCachedView(id: Int): View? {
        // A miss queries the current view. If the view is not created yet or the id is absent,
        // null is returned and not cached, so a later call tries again.
        var cached = viewCache[id]
        if (cached == null) {
            cached = getView()?.findViewById(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

}
