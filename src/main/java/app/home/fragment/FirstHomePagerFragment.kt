/*
 * Builds the home tab's list header on top of RoomListFragment: a banner carousel, a hot-match
 * row, a two-column grid of the first live rooms, a switchable anchor ranking and a floating
 * live-anchor badge. loadHomeData runs from initListeners with cache-then-network and from
 * onDataRefresh without cache. It fires the banner and hot-match requests, plus the ranking
 * request when the prt flag allows, and their callbacks fill the adapters and toggle header
 * groups. Views are looked up through findViewCached, which keeps them by id in homeViewCache
 * until the view is destroyed. Scroll callbacks from the base class release banner video once the
 * list scrolls past the banner, and animate the badge width between two dimensions.
 */
package app.home.fragment

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.Jzvd
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.luck.picture.lib.tools.ScreenUtils
import com.lzy.okgo.cache.CacheMode
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.activity.PopularAnchorsActivity
import com.evrobex.mitebex.activity.VideoListActivity
import com.evrobex.mitebex.model.ActivityInfoResult
import com.evrobex.mitebex.model.AnchorInfoBean
import com.evrobex.mitebex.model.BannerBean
import com.evrobex.mitebex.model.BannerResult
import com.evrobex.mitebex.model.HotGameBean
import com.evrobex.mitebex.model.MostPopularOnlineAnchorResult
import com.evrobex.mitebex.model.OkamiAnchorResult
import com.evrobex.mitebex.model.PagesBean
import com.evrobex.mitebex.model.PopularAnchorResult
import com.evrobex.mitebex.model.RoomBean
import com.evrobex.mitebex.model.ScoreHomeDataResult
import com.evrobex.mitebex.model.SignInResult
import com.evrobex.mitebex.model.StringDataResult
import com.evrobex.mitebex.model.VideoListResult
import com.evrobex.mitebex.widgets.player.BannerPlayer
import app.live.adapter.AnchorAdapter
import app.live.adapter.HomeBannerAdapter
import app.live.adapter.HotGameAdapter
import app.live.adapter.RoomAdapter
import app.ui.dialog.DailySignDialog
import app.ui.dialog.SignInRequestCallback
import app.live.util.ImageLoader
import app.live.util.ItemSpacingDecoration
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.KeyAccessChecker
import app.live.util.UserSession
import java.util.ArrayList
import java.util.LinkedHashMap
import com.github.penfeizhou.animation.apng.APNGDrawable

class FirstHomePagerFragment : RoomListFragment() {
    /**
     * Created lazily in showBanners rather than in initView, so it stays null until the first
     * banner list arrives; the releaseVideo calls made before then do nothing.
     */
    private var bannerAdapter: HomeBannerAdapter? = null
    /**
     * Set in initView from the header. A null adapter on it is how applyBannerData and showBanners
     * detect that the carousel has not been set up yet.
     */
    private var bannerRecyclerView: RecyclerView? = null
    private var liveRoomAdapter: RoomAdapter? = null
    private var hotGameAdapter: HotGameAdapter? = null
    private var anchorAdapter: AnchorAdapter? = null
    private var carousel: APNGDrawable? = null
    private val logTag = "FirstHomePagerTag"
    /**
     * True while the list's scroll offset is within the banner height. onScrolledOffset releases
     * video only on the step from true to false, not on every scroll event below the banner.
     */
    private var bannerVisible = true
    /**
     * Reset at the start of each loadHomeData and set only when a cached banner result arrives.
     * The banner onError uses it to keep the banner group shown when cached banners are already on
     * screen.
     */
    private var bannerLoaded = false
    /**
     * Set when the badge is shown or expanded and cleared when a collapse starts. expandLiveAnchor
     * returns early while it is true, so repeated idle scroll states do not restart the width
     * animation.
     */
    private var liveAnchorShown = false
    /**
     * fastjson text of the last banner list handed to applyBannerData. An equal string with an
     * adapter already attached skips the rebind, for example when the network result repeats the
     * cached one.
     */
    private var lastBannerJson: String? = null
    /**
     * Maps a view id to the view found for it. It is cleared in onDestroyView and clearViewCache
     * so that views from a destroyed layout are not handed out again.
     */
    private var homeViewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun initView() {
        // super runs first because it sets up the base list adapter that the header is attached to
        // below.
        super.initView()

        // The header is inflated with no parent and added as the base adapter's header.
        // headerWithEmptyEnable keeps it on screen while the base list shows its empty view.
        val headerView = LayoutInflater.from(context).inflate(R.layout.layout_home_header, null)
        adapter?.addHeaderView(headerView)
        adapter?.headerWithEmptyEnable = true
        val rvHotMatch: RecyclerView? = headerView.findViewById(R.id.rvHotMatch)
        hotGameAdapter = HotGameAdapter()
        rvHotMatch?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvHotMatch?.addItemDecoration(
            ItemSpacingDecoration(
                context, null, null, null, null,
                2131165687, 2131165687, 0
            )
        )
        hotGameAdapter?.setOnItemClickListener { adapter, view, position ->
            onHotGameClick(
                adapter,
                view,
                position
            )
        }
        rvHotMatch?.adapter = hotGameAdapter

        bannerRecyclerView = headerView.findViewById(R.id.rvBanner)
        bannerRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // offset / extent is the fraction of one visible page scrolled so far. For
                // example, extent 1000 and offset 600 give 0.6, which is above 0.5 and releases
                // the video. Every later scroll event beyond that point calls releaseVideo again.
                val extent = recyclerView.computeHorizontalScrollExtent()
                // 滑过半页后释放正在播放的视频
                if (recyclerView.computeHorizontalScrollOffset().toFloat() / extent > 0.5) {
                    bannerAdapter?.releaseVideo()
                }
            }
        })

        val rvRoomGridList: RecyclerView? = headerView.findViewById(R.id.rvRoomList)
        liveRoomAdapter = RoomAdapter()
        // Two columns hold the first rooms of page one, which bindPage moves here from the main
        // list.
        rvRoomGridList?.layoutManager = GridLayoutManager(context, 2)
        rvRoomGridList?.addItemDecoration(RoomListFragment.GridSpacing(context, false))
        // Room clicks in the header grid use the same listener as the base class's room list.
        liveRoomAdapter?.setOnItemClickListener(itemClickListener)
        rvRoomGridList?.adapter = liveRoomAdapter

        // The !! makes tvPopular and rvAnchorRank required in layout_home_header: inflation
        // succeeds without them, but this line throws.
        val tvPopular: TextView = headerView.findViewById(R.id.tvPopular)!!
        val tvOkami: TextView? = headerView.findViewById(R.id.tvOkami)
        val tvClip: TextView? = headerView.findViewById(R.id.tvClip)
        val tvMore: TextView? = headerView.findViewById(R.id.tvMore)
        val rvAnchorRank: RecyclerView = headerView.findViewById(R.id.rvAnchorRank)!!

        // Popular starts selected, which matches loadAnchorRank: it loads the popular ranking
        // unless tvPopular has been unselected.
        tvPopular.isSelected = true
        tvPopular.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onPopularTabClick(v)
            }
        })
        tvOkami?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onOkamiTabClick(v)
            }
        })
        tvClip?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onVideoListClick(v)
            }
        })
        tvMore?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both tabs are passed so the next screen learns which ranking is selected and
                // which tabs are still visible.
                openPopularAnchors(tvOkami, tvPopular)
            }
        })

        rvAnchorRank.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // Starts with no data; loadPopularRank or loadOkamiRank replace the list when they return
        // a non-empty ranking.
        anchorAdapter = AnchorAdapter(null)
        rvAnchorRank.adapter = anchorAdapter
        val anchorItemDecoration = ItemSpacingDecoration(
            context, R.dimen.px17, null, null, null,
            R.dimen.px15, R.dimen.px15, 0
        )
        rvAnchorRank.addItemDecoration(anchorItemDecoration)

        anchorAdapter?.setOnItemClickListener { adapter, view, position ->
            onAnchorClick(
                adapter,
                view,
                position
            )
        }
    }

    override fun initListeners() {
        // Home data is requested cache-first before the base class's own listener setup runs.
        loadHomeData(CacheMode.FIRST_CACHE_THEN_REQUEST)
        super.initListeners()
        val homeActivity = context
        val fragmentManager = childFragmentManager
        // A logged-in user gets a sign-in status request, whose callback receives the activity
        // context and childFragmentManager. Otherwise DailySignDialog is shown at once under the
        // tag below.
        if (UserSession.instance.hasUserInfo()) {
            LiveApi.getSignInStatus(
                homeActivity,
                SignInRequestCallback(homeActivity, fragmentManager, SignInResult::class.java)
            )
        } else {
            val dialog = DailySignDialog()
            dialog.show(fragmentManager, "DailySignDialogFragment")
        }
    }

    private fun onOkamiTabClick(v: View?) {
        val mode = CacheMode.FIRST_CACHE_THEN_REQUEST
        // Tab clicks reload the ranking with its fallback handler, so an empty list hides the tab
        // and switches to the other ranking.
        loadOkamiRank(mode, okamiLoadHandler(mode))
    }

    private fun onPopularTabClick(v: View?) {
        val mode = CacheMode.FIRST_CACHE_THEN_REQUEST
        loadPopularRank(mode, popularLoadHandler(mode))
    }

    private fun onVideoListClick(v: View?) {
        context?.startActivity(Intent(context, VideoListActivity::class.java))
    }

    private fun openPopularAnchors(
        tvOkami: TextView?,
        tvPopular: TextView?
    ) {
        val intent = Intent(context, PopularAnchorsActivity::class.java)
        // A missing tab view counts as not selected and not visible in all three extras.
        val isOkami = tvOkami != null && tvOkami.isSelected
        intent.putExtra("is_okami_key", isOkami)
        val isOkamiVisible = tvOkami != null && tvOkami.visibility == View.VISIBLE
        intent.putExtra("is_okami_visible_key", isOkamiVisible)
        val isPopularVisible = tvPopular != null && tvPopular.visibility == View.VISIBLE
        intent.putExtra("is_popular_visible_key", isPopularVisible)
        context?.startActivity(intent)
    }

    override fun onDataRefresh() {
        // Pull-to-refresh skips the cache for hot matches and the ranking. The banner request
        // always uses FIRST_CACHE_THEN_REQUEST whatever mode is passed.
        loadHomeData(CacheMode.NO_CACHE)
    }

    private fun onHotGameClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The safe cast means an item that is not a HotGameBean still opens LiveDetailActivity,
        // with null room and game values.
        val gameItem = adapter.data[position] as? HotGameBean
        val roomBean = gameItem?.room
        LiveDetailActivity.start(context, roomBean?.room_id, gameItem?.game_id, gameItem?.game_type, gameItem?.game_state)
    }

    private fun onAnchorClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Any exception from the cast or the room id conversion is printed, and the click then
        // opens nothing.
        try {
            val anchorInfoBean = adapter.data[position] as AnchorInfoBean
            val intent = Intent(context, LiveDetailActivity::class.java)
            intent.putExtra("room_id_key", anchorInfoBean.roomId.toLong())
            // A roomStatus of 1 sends no room_index_key extra at all. Any other status, including
            // null, sends 2 for an okami anchor and 1 otherwise.
            val state = anchorInfoBean.roomStatus
            // room_index_key: 1 = 最受欢迎, 2 = 女神
            if (state != null && state == 1) {
            } else {
                if (anchorInfoBean.isOkami)
                    intent.putExtra("room_index_key", 2)
                else intent.putExtra("room_index_key", 1)
            }
            context?.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadHomeData(mode: CacheMode) {
        // Cleared here so that this round's banner onError only sees a cached result from this
        // same round.
        bannerLoaded = false
        // isPrt is read from MMKV once, defaulting to false, then kept in KeyAccessChecker. The later
        // !! relies on this assignment.
        if (KeyAccessChecker.prtKeyFlag == null) {
            val mmkv: MMKV = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
            KeyAccessChecker.prtKeyFlag = mmkv.decodeBool("is_prt_key", false)
        }
        val isPrt = KeyAccessChecker.prtKeyFlag!!
        val locationIds: String
        // The mid ad is hidden before the request. Only the non-prt case asks for location 3, so
        // with prt the mid ad never comes back; otherwise onSuccess shows it again only when a
        // location-3 banner had an image.
        if (!isPrt) {
            (findViewCached(R.id.sdvMidAd) as SimpleDraweeView?)?.visibility = View.GONE
            locationIds = "1,3,6"
        } else {
            locationIds = "1,6"
        }
        LiveApi.getBanners(
            context,
            locationIds,
            CacheMode.FIRST_CACHE_THEN_REQUEST,
            object : ResultCallback<BannerResult>(BannerResult::class.java) {
                // A non-null cached result counts as loaded and goes through the same onSuccess
                // path as the network result.
                override fun onCacheSuccess(response: BannerResult?) {
                    if (response != null) {
                        bannerLoaded = true
                        onSuccess(response)
                    }
                }

                // The banner group is hidden only if no cached banners were shown this round. The
                // mid ad and activity image are hidden in either case.
                override fun onError(errorCode: Int?, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    if (!bannerLoaded) {
                        findViewCached(R.id.gBannerGroup)?.let {
                            it as Group
                            it.visibility = View.GONE
                        }
                    }
                    (findViewCached(R.id.sdvMidAd) as SimpleDraweeView?)?.visibility = View.GONE
                    (findViewCached(R.id.sdvActivityImg2) as SimpleDraweeView?)?.visibility = View.GONE
                }

                // Sorts banners by locationId: 1 goes to the carousel, 3 binds the mid ad and 6
                // binds the activity image, and other ids are ignored. For ids [1, 1, 3, 6] the
                // carousel gets 2 items. If two items share location 3 or 6, the last one decides
                // its flag.
                override fun onSuccess(response: BannerResult) {
                    val banner = ArrayList<BannerBean>()
                    var hasAds = false
                    var hasActivity = false
                    if (response.data != null) {
                        for (bannerBean in response.data) {
                            when (bannerBean.locationId) {
                                1 -> {
                                    banner.add(bannerBean)
                                }

                                3 -> {
                                    hasAds = bindMidAd(bannerBean)
                                }

                                6 -> {
                                    hasActivity = bindActivityBanner(bannerBean)
                                }

                                else -> {}
                            }
                        }
                    }
                    // This is called even with an empty list, because applyBannerData falls back
                    // to a video list in that case.
                    applyBannerData(mode, banner)
                    (findViewCached(R.id.sdvMidAd) as SimpleDraweeView?)?.visibility =
                        if (hasAds) View.VISIBLE else View.GONE
                    (findViewCached(R.id.sdvActivityImg2) as SimpleDraweeView?)?.visibility =
                        if (hasActivity) View.VISIBLE else View.GONE
                }
            })

        /*热门赛事数据*/
        LiveApi.requestCached(
            context,
            "api/v1/homeData",
            LiveApi.addCommonParams(null),
            mode,
            object : ResultCallback<ScoreHomeDataResult>(ScoreHomeDataResult::class.java) {
                // The hot-match request uses the caller's mode and the SCORE domain. A non-null
                // cached result is rendered through onSuccess, and the network result can then
                // render again.
                override fun onCacheSuccess(response: ScoreHomeDataResult?) {
                    if (response != null) {
                        onSuccess(response)
                    }
                }

                override fun onError(errorCode: Int?, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    findViewCached(R.id.rvHeaderHotMatch)?.let {
                        it.visibility = View.GONE
                    }
                }

                override fun onSuccess(response: ScoreHomeDataResult) {
                    // A null or empty hot_game list still replaces the adapter data and hides
                    // rvHeaderHotMatch. Only a non-empty list clears the empty state and shows the
                    // row.
                    hotGameAdapter?.setNewData(response.data?.hot_game)
                    val status = response.data?.hot_game?.isNotEmpty() == true
                    if (status) {
                        showEmptyState(false)
                        findViewCached(R.id.rvHeaderHotMatch)?.let {
                            it.visibility = View.VISIBLE
                        }
                    } else {
                        findViewCached(R.id.rvHeaderHotMatch)?.let {
                            it.visibility = View.GONE
                        }
                    }
                }
            },
            LiveApi.ApiDomain.SCORE
        )

        // Uses prtFetched when it has been set, otherwise whether MMKV holds is_prt_key. Once a
        // value has been stored, from this run or an earlier one, the server is not asked again.
        val prtInit: Boolean = KeyAccessChecker.prtFetched ?: run {
            val mmkv: MMKV = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
            mmkv.containsKey("is_prt_key")
        }
        if (prtInit) {
            if (KeyAccessChecker.prtKeyFlag == null) {
                val mmkv: MMKV = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                KeyAccessChecker.prtKeyFlag = mmkv.decodeBool("is_prt_key", false)
            }
            // The anchor ranking is loaded only when prt is false.
            if (!KeyAccessChecker.prtKeyFlag!!) {
                loadAnchorRank(mode)
            }
        } else {
            // With no stored value, the state is fetched. When this call fails, onFinish calls
            // loadAnchorRank, so the anchor rank is still requested.
            LiveApi.getAppChannelPromotionStatus(null, object : ResultCallback<StringDataResult>(StringDataResult::class.java) {
                override fun onSuccess(response: StringDataResult) {
                    // Only the exact string "true" counts as prt; any other value, including null,
                    // gives false. The result is stored in MMKV so later loads take the prtInit
                    // branch.
                    val prt = response.data == "true"
                    KeyAccessChecker.prtKeyFlag = prt
                    KeyAccessChecker.prtFetched = true
                    val mmkv: MMKV = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                    mmkv.encode("is_prt_key", prt)
                    if (!prt) {
                        loadAnchorRank(mode)
                    }
                }

                override fun onFinish() {
                    // If onSuccess ran, it has already decided whether to load the ranking, so
                    // this check stops a second ranking request.
                    if (KeyAccessChecker.prtFetched != true) {
                        loadAnchorRank(mode)
                    }
                }
            })
        }
    }

    private fun loadAnchorRank(mode: CacheMode) {
        // The okami ranking is loaded only when tvPopular exists and is unselected. A missing view
        // falls back to the popular ranking.
        val mostPopular = findViewCached(R.id.tvPopular) as TextView?

        if (mostPopular != null && !mostPopular.isSelected) {
            loadOkamiRank(mode, okamiLoadHandler(mode))
        } else {
            loadPopularRank(mode, popularLoadHandler(mode))
        }

    }

    // 女神榜无数据时隐藏该标签并改为加载人气榜
    private fun okamiLoadHandler(mode: CacheMode): (Boolean) -> Unit = { hasData ->
        (findViewCached(R.id.tvOkami) as TextView?)?.visibility =
            if (hasData) View.VISIBLE else View.GONE
        if (!hasData) {
            // The fallback gets a null handler, so if the popular ranking is empty too, the chain
            // stops there. With a cache-first mode this handler can run for both the cached and
            // the network result, and the later call decides the tab's visibility.
            loadPopularRank(mode, null)
        }
    }

    // 人气榜无数据时隐藏该标签并改为加载女神榜
    private fun popularLoadHandler(mode: CacheMode): (Boolean) -> Unit = { hasData ->
        (findViewCached(R.id.tvPopular) as TextView?)?.visibility =
            if (hasData) View.VISIBLE else View.GONE
        if (!hasData) {
            // Same fallback in the other direction; the null handler keeps two empty rankings from
            // loading each other in a loop.
            loadOkamiRank(mode, null)
        }
    }

    /**
     * The tabs are switched before the request, so the selection changes even when the request
     * fails. An empty or failed response leaves the adapter's previous anchors in place and only
     * reports false to onComplete.
     */
    private fun loadPopularRank(mode: CacheMode, onComplete: ((Boolean) -> Unit)?) {
        (findViewCached(R.id.tvOkami) as TextView?)?.isSelected = false
        (findViewCached(R.id.tvPopular) as TextView?)?.isSelected = true
        /*主播排行*/
        LiveApi.requestCached(
            context,
            "live-api/v1.5.9/anchors/getHomePageAnchorFollowRank",
            cacheMode = mode,
            callback = object : ResultCallback<PopularAnchorResult>(PopularAnchorResult::class.java) {
                override fun onCacheSuccess(response: PopularAnchorResult?) {
                    if (response != null) {
                        onSuccess(response)
                    }
                }

                override fun onError(errorCode: Int?, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    onComplete?.invoke(false)
                }

                override fun onSuccess(response: PopularAnchorResult) {
                    if (!response.data.isNullOrEmpty()) {
                        anchorAdapter?.setNewData(response.data)
                        onComplete?.invoke(true)
                    } else onComplete?.invoke(false)
                }
            }
        )
    }

    /**
     * Each okami entry is converted with AnchorInfoBean.okamiToInfo, so the adapter always holds
     * AnchorInfoBean items, the type onAnchorClick casts to. As with the popular ranking, an empty
     * result keeps the old list.
     */
    private fun loadOkamiRank(mode: CacheMode, onComplete: ((Boolean) -> Unit)?) {
        (findViewCached(R.id.tvOkami) as TextView?)?.isSelected = true
        (findViewCached(R.id.tvPopular) as TextView?)?.isSelected = false
        LiveApi.requestCached(
            context, "api/v1.3/recommend/okamiRankIndex",
            cacheMode = mode,
            callback = object : ResultCallback<OkamiAnchorResult>(OkamiAnchorResult::class.java) {
                override fun onCacheSuccess(response: OkamiAnchorResult?) {
                    if (response != null) {
                        onSuccess(response)
                    }
                }

                override fun onError(errorCode: Int?, errorMsg: String?) {
                    super.onError(errorCode, errorMsg)
                    onComplete?.invoke(false)
                }

                override fun onSuccess(response: OkamiAnchorResult) {
                    if (!response.data.isNullOrEmpty()) {
                        val datas = ArrayList<AnchorInfoBean>()
                        response.data.forEach {
                            val info: AnchorInfoBean = AnchorInfoBean.okamiToInfo(it)
                            datas.add(info)
                        }
                        anchorAdapter?.setNewData(datas)
                        onComplete?.invoke(true)
                    } else onComplete?.invoke(false)
                }
            },
            domain = LiveApi.ApiDomain.SCORE
        )
    }


    /*启动刷新 直播中 接口呼叫*/
    private fun refreshLiveAnchor() {
        // Called one second after logVisible, and only when prt is false. A non-null anchor shows
        // clLiveAnchor and sets liveAnchorShown, so expandLiveAnchor skips its animation until a
        // scroll start clears the flag.
        if (UserSession.instance.hasUserInfo()) {
            LiveApi.postRequestDefault(
                context,
                "live-api/v1.5.9/attentions/getMostPopularOnlineAnchor",
                null,
                object : ResultCallback<MostPopularOnlineAnchorResult>(MostPopularOnlineAnchorResult::class.java) {
                    override fun onSuccess(response: MostPopularOnlineAnchorResult) {
                        val head = findViewCached(R.id.clLiveAnchor) as ConstraintLayout?
                        if (response.data != null) {
                            head?.visibility = View.VISIBLE
                            liveAnchorShown = true
                        } else {
                            head?.visibility = View.GONE
                            liveAnchorShown = false
                        }
                    }

                    override fun onError(errorCode: Int?, errorMsg: String?) {
                        super.onError(errorCode, errorMsg)
                        findViewCached(R.id.clLiveAnchor)?.let {
                            it as ConstraintLayout
                            it.visibility = View.GONE
                        }
                        liveAnchorShown = false
                    }
                })
        } else {
            // Logged-out users never see the badge.
            findViewCached(R.id.clLiveAnchor)?.let {
                it as ConstraintLayout
                it.visibility = View.GONE
            }
            liveAnchorShown = false
        }

        // The activity image is requested cache-first whether or not a user is logged in. A null
        // or empty imageUrl leaves sdvActivityImg1 as it was.
        LiveApi.requestCached(
            context,
            "live-api/v1.5.9/activity/get",
            cacheMode = CacheMode.FIRST_CACHE_THEN_REQUEST,
            callback = object : ResultCallback<ActivityInfoResult>(ActivityInfoResult::class.java) {
                override fun onSuccess(response: ActivityInfoResult) {
                    val imageUrl = response.data?.imageUrl
                    if (!imageUrl.isNullOrEmpty()) {
                        (findViewCached(R.id.sdvActivityImg1) as SimpleDraweeView?)?.setImageURI(imageUrl)
                    }
                }
            }
        )
    }

    private fun applyBannerData(
        mode: CacheMode,
        list: List<BannerBean>,
    ) {
        // Exceptions from serialization or the view casts are printed, and the carousel keeps its
        // old content.
        try {
            val jsonStr = JSON.toJSONString(list)
            // Example: the first load returns no banners, so lastBannerJson becomes "[]" with no
            // adapter yet, and the video fallback runs and creates one. A later empty load then
            // matches and returns here without fetching videos again.
            val same = lastBannerJson == jsonStr && bannerRecyclerView?.adapter != null
            if (same) {
                //内容没变，不刷新
                return
            }
            lastBannerJson = jsonStr

            if (list.isEmpty()) {
                // With no location-1 banners, the carousel is filled from the video list instead,
                // using the caller's cache mode.
                LiveApi.getVideoList(
                    context, 0L, 1, 3,
                    mode,
                    object : ResultCallback<VideoListResult>(VideoListResult::class.java) {
                        override fun onSuccess(response: VideoListResult) {
                            val items = arrayListOf<HomeBannerAdapter.BannerItem>()
                            // Each video becomes a BannerBean with its cover as the image and its
                            // url as the link. The item type falls back to 1 when mediaType is
                            // null.
                            response.data?.records?.forEach { video ->
                                val bannerBean = BannerBean()
                                bannerBean.imageUrl = video.cover
                                bannerBean.url = video.url
                                items.add(HomeBannerAdapter.BannerItem(bannerBean.mediaType ?: 1).also { item ->
                                    item.banner = bannerBean
                                })
                            }
                            // The banner group is shown only when videos arrived. showBanners
                            // still runs for an empty list, which leaves the adapter empty.
                            if (items.isNotEmpty()) {
                                findViewCached(R.id.gBannerGroup)?.let {
                                    it as Group
                                    it.visibility = View.VISIBLE
                                }
                            }
                            showBanners(items)
                        }
                    })
            } else {
                findViewCached(R.id.gBannerGroup)?.let {
                    it as Group
                    it.visibility = View.VISIBLE
                }
                val items = arrayListOf<HomeBannerAdapter.BannerItem>()
                list.forEach { bannerBean ->
                    items.add(HomeBannerAdapter.BannerItem(bannerBean.mediaType ?: 1).also { item ->
                        item.banner = bannerBean
                    })
                }
                showBanners(items)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun bindMidAd(bannerBean: BannerBean): Boolean {
        // Returns true only when the banner has an image URL. The image and a click that goes
        // through HomeBannerAdapter.redirect are set together.
        bannerBean.imageUrl?.let { imageUrl ->
            (findViewCached(R.id.sdvMidAd) as SimpleDraweeView?)?.setImageURI(imageUrl)
            (findViewCached(R.id.sdvMidAd) as SimpleDraweeView?)?.setOnClickListener { view ->
                onMidAdClick(bannerBean, view)
            }
            return true
        }
        return false
    }

    private fun onMidAdClick(data: BannerBean, view: View?) {
        context?.let { it1 -> HomeBannerAdapter.redirect(it1, data) }
    }

    private fun bindActivityBanner(bannerBean: BannerBean): Boolean {
        if (bannerBean.imageUrl != null) {
            (findViewCached(R.id.sdvActivityImg2) as SimpleDraweeView?)?.setOnClickListener { view ->
                onActivityBannerClick(
                    bannerBean,
                    view
                )
            }

            // The image view is looked up again here; the true result below is returned even when
            // the view is absent.
            if (findViewCached(R.id.sdvActivityImg2) as SimpleDraweeView? != null) {
                val imageUrl = bannerBean.imageUrl
                if (imageUrl != null) {
                    val sdvActivityImg2 = findViewCached(R.id.sdvActivityImg2) as SimpleDraweeView
                    val onLoaded: (Any?) -> Unit = {
                        sdvActivityImg2.post { sdvActivityImg2.visibility = View.VISIBLE }
                    }
                    // loadAndSetImage runs on a new thread. onLoaded posts the visibility change
                    // back through the view, because the view may only be changed on its own
                    // thread.
                    Thread {
                        ImageLoader.loadAndSetImage(sdvActivityImg2, imageUrl, -1, onLoaded)
                    }.start()
                }
            }
            return true
        }
        return false
    }

    private fun onActivityBannerClick(data: BannerBean, view: View?) {
        // Unlike onMidAdClick, which skips when context is null, requireContext throws if the
        // fragment is detached when clicked.
        HomeBannerAdapter.redirect(requireContext(), data)
    }

    private fun expandLiveAnchor() {
        val context = context
        // The flag is set before the animation starts, so idle events that arrive during the 200
        // ms do not stack a second animator.
        if (context == null || liveAnchorShown) return
        liveAnchorShown = true
        // Animates clLiveAnchor's layout width from px63 to px47. onScrollStateChange runs the
        // reverse on any non-idle state.
        val startWidth = resources.getDimension(R.dimen.px63)
        val endWidth = resources.getDimension(R.dimen.px47)

        // 创建一个ValueAnimator来生成宽度变化过程
        val animator = ValueAnimator.ofFloat(startWidth, endWidth)
        animator.duration = 200 // 动画时长

        // The layout params are captured once. If the badge view is absent they are null, and
        // every animation frame then changes nothing.
        val anchorLayout = findViewCached(R.id.clLiveAnchor) as ConstraintLayout?
        val params = anchorLayout?.layoutParams

        // 监听动画更新
        animator.addUpdateListener { animation: ValueAnimator ->
            expandLiveAnchorWidth(params, animation)
        }

        // 开始动画
        animator.start()
    }

    /**
     * Applies each animated value as the badge width; this is the same update as
     * expandLiveAnchorWidth, driven by the animator started in onScrollStateChange.
     */
    private fun collapseLiveAnchorWidth(params: ViewGroup.LayoutParams?, animation: ValueAnimator) {
        val width = animation.animatedValue as Float
        // 设置新的宽度值
        params?.width = width.toInt()
        // 应用新的宽度值
        (findViewCached(R.id.clLiveAnchor) as ConstraintLayout?)?.setLayoutParams(params)

    }

    private fun expandLiveAnchorWidth(params: ViewGroup.LayoutParams?, animation: ValueAnimator) {
        val width = animation.animatedValue as Float
        // 设置新的宽度值
        params?.width = width.toInt()
        // 应用新的宽度值
        (findViewCached(R.id.clLiveAnchor) as ConstraintLayout?)?.setLayoutParams(params)

    }

    override fun onScrolledOffset(offset: Int) {
        var bannerHeight: Int? = bannerRecyclerView?.height
        // Before layout, the banner may report a height under 10 px, so the height is estimated as
        // (screen width - px23) * 199 / 355. For example, a width of 1080 and px23 of 23 give 1057
        // * 199 / 355 = 592. With no context and no measured height, 355 is used.
        if ((bannerHeight == null || bannerHeight < 10) && context != null) {
            bannerHeight = (ScreenUtils.getScreenWidth(context) - requireContext().resources.getDimension(
                R.dimen.px23
            ).toInt()) * 199 / 355
        }
        // shouldStop is true while the offset is still within the banner height.
        val shouldStop = offset <= (bannerHeight ?: 355)
        if (!shouldStop && bannerVisible) {
            // The run block only checks that an adapter exists. Video counts as playing when the
            // current Jzvd player is a BannerPlayer with a state from 1 to 5.
            val isPlaying = bannerAdapter?.run {
                val jzvd = Jzvd.CURRENT_JZVD
                if (jzvd != null && jzvd is BannerPlayer) {
                    jzvd.state in 1..5
                } else false
            } ?: false
            if (isPlaying) {
                Log.i(logTag, "onStop")
                bannerAdapter?.releaseVideo()
            }
        }
        bannerVisible = shouldStop
    }

    override fun onScrollStateChange(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // When scrolling stops, a visible badge is animated back toward the px47 width.
            if (findViewCached(R.id.clLiveAnchor)?.visibility == View.VISIBLE) {
                expandLiveAnchor()
            }
        } else {
            val v = findViewCached(R.id.clLiveAnchor)

            var isExpended = false
            v?.let { it ->
                isExpended = it.visibility == View.VISIBLE
            }
            // The flag is cleared before the animation so that the next idle state can expand the
            // badge again. Further scroll states in the meantime do not start another collapse.
            if (isExpended && liveAnchorShown) {
                liveAnchorShown = false
                val startWidth = resources.getDimension(R.dimen.px47)
                val endWidth = resources.getDimension(R.dimen.px63)

                // 创建一个ValueAnimator来生成宽度变化过程
                val animator = ValueAnimator.ofFloat(startWidth, endWidth)
                animator.duration = 200 // 动画时长

                val anchorLayout = findViewCached(R.id.clLiveAnchor) as ConstraintLayout?
                val params = anchorLayout?.layoutParams

                // 监听动画更新
                animator.addUpdateListener { animation: ValueAnimator ->
                    collapseLiveAnchorWidth(params, animation)
                }

                // 开始动画
                animator.start()
            }
        }
    }

    override fun showEmptyState(isEmpty: Boolean, msg: String?) {
        // Only requests to show the empty state are filtered. showEmptyState(false) always reaches
        // the base class.
        if (isEmpty) {
            // 头部任一列表有数据时不显示空状态
            if (bannerAdapter?.data?.isNotEmpty() == true) return
            if (hotGameAdapter?.data?.isNotEmpty() == true) return
            if (anchorAdapter?.data?.isNotEmpty() == true) return
            if (liveRoomAdapter?.data?.isNotEmpty() == true) return
        }
        super.showEmptyState(isEmpty, msg)
    }

    override fun logInvisible() {
        super.logInvisible()
        // Banner video is released and the carousel stopped whenever the page is reported hidden.
        bannerAdapter?.releaseVideo()
        carousel?.stop()
    }

    override fun logVisible() {
        super.logVisible()
        // Reads the prt flag the same way loadHomeData does, so the !! below has a value even if
        // this runs first.
        if (KeyAccessChecker.prtKeyFlag == null) {
            val mmkv: MMKV = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
            KeyAccessChecker.prtKeyFlag = mmkv.decodeBool("is_prt_key", false)
        }
        val isPrt = KeyAccessChecker.prtKeyFlag!!
        if (!isPrt) {
            // The badge refresh is delayed by 1000 ms on the main looper, and only when prt is
            // false.
            Handler(Looper.getMainLooper()).postDelayed({ refreshLiveAnchor() }, 1000)
        }
        carousel?.start()
    }

    fun showBanners(items: MutableList<HomeBannerAdapter.BannerItem>) {
        // The adapter, layout manager and spacing decoration are set up only once, because
        // RecyclerView adds up the offsets of every decoration it is given. A new adapter is made
        // if either the field or the RecyclerView's adapter is missing.
        if (bannerRecyclerView?.adapter == null || bannerAdapter == null) {
            val newAdapter = HomeBannerAdapter()
            bannerAdapter = newAdapter
            bannerRecyclerView?.let { recyclerView ->
                recyclerView.adapter = newAdapter
                recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                recyclerView.addItemDecoration(
                    ItemSpacingDecoration(
                        context, 2131165569, null, 2131165569, null,
                        R.dimen.px15, R.dimen.px15, 0
                    )
                )
            }
        }
        bannerAdapter?.setNewData(items)
        // Any banner result, even an empty one, clears the empty state.
        showEmptyState(false)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        homeViewCache.clear()
    }

    override fun clearViewCache() {
        homeViewCache.clear()
    }

    /**
     * A view that is found is kept by its id. A miss, or a call while getView() is null, caches
     * nothing, so the next call searches the layout again.
     */
    override fun findViewCached(id: Int): View? {
        var view: View? = homeViewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                homeViewCache[id] = view
            }
        }
        return view
    }

    override fun isEdgeIncluded() = true

    override fun bindPage(page: Int, bean: PagesBean<RoomBean>?) {
        if (page == firstPage) {
            // The room title group is shown only when the first page has rows.
            val isVisible = bean != null && !bean.rows.isNullOrEmpty()
            if (isVisible) {
                findViewCached(R.id.gHomeTitleGroup)?.let {
                    it as Group
                    it.visibility = View.VISIBLE
                }
            } else {
                findViewCached(R.id.gHomeTitleGroup)?.let {
                    it as Group
                    it.visibility = View.GONE
                }
            }
            // The first page is split between the header grid and the base list. With 10 rows, the
            // first 4 go to the header grid and bean.rows becomes the other 6 before the base
            // class binds it. Note that the caller's bean is changed here.
            if (bean?.rows != null) {
                if (bean.rows.size > 4) {
                    // subList is taken from a copy, so bean.rows and firstList are both views of
                    // that copy, not of the original list.
                    val rows = bean.rows.toMutableList()
                    val firstList = rows.subList(0, 4)
                    bean.rows = rows.subList(4, bean.rows.size)

                    super.bindPage(page, bean)
                    liveRoomAdapter?.setNewData(firstList)
                    return
                }
                //不超过4个不分页显示
                liveRoomAdapter?.setNewData(bean.rows)
                // With four rows or fewer, all of them go to the header grid and the base list
                // gets none.
                bean.rows = emptyList()
            }
        }
        // Later pages reach super with the bean unchanged; a first page with four rows or fewer
        // reaches it with no rows, since they are all in the header grid.
        super.bindPage(page, bean)
    }

}
