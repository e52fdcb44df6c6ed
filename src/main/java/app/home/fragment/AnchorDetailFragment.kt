/*
 * Shows an anchor's profile page: fan count, avatar, signature, room tags, a friend-link notice, a
 * paged list of the anchor's posts and a banner. initView reads the room, anchor and relationship
 * from the fragment arguments and wires up the list adapter and refresh layout, and then loadData
 * fetches the first page of posts and the banner items. Paging state lives in pageNum: refresh,
 * load-more and events reset or advance it before calling loadDynamicList, whose callback reads it
 * to choose between replacing and appending rows. Event bus messages about login, following and
 * room status reload the list or redraw the room section. Every view lookup goes through
 * findCachedView, whose cache is emptied when the view is destroyed.
 */
package app.home.fragment

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.facebook.drawee.view.SimpleDraweeView
import app.live.adapter.DynamicItemAdapter
import app.live.adapter.MatchBannerAdapter
import base.BaseFragment
import app.course.league.AnchorFollowHelper
import app.live.util.LiveApi
import app.live.util.ChatImManager
import app.live.util.ImageEngine
import app.live.util.KeyAccessChecker
import app.live.util.ResultCallback
import app.live.util.UserSession
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.AnchorDynamicDetailActivity
import com.evrobex.mitebex.activity.LoginActivity
import com.evrobex.mitebex.activity.PublishDynamicActivity
import com.evrobex.mitebex.model.AnchorDynamicDetailBean
import com.evrobex.mitebex.model.AnchorDynamicListBeanResult
import com.evrobex.mitebex.model.AnchorMatchBannerBeanResult
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.ChatUserInfo
import com.evrobex.mitebex.model.EventMsg
import com.evrobex.mitebex.model.RoomBean
import com.evrobex.mitebex.model.RoomDetailBean
import com.evrobex.mitebex.model.RoomStatusChangedEvent
import com.evrobex.mitebex.model.UserRelationshipBean
import com.evrobex.mitebex.view.CustomTextView
import com.evrobex.mitebex.widgets.LoadingHeader
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.indicator.CircleIndicator
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Reads its arguments under room_bean_param, anchor_param and user_relationship_param with as?
 * casts, so a missing or mismatched value becomes null and the section that depends on it is left
 * alone or hidden.
 */
class AnchorDetailFragment : BaseFragment(R.layout.fragment_user_info) {

    /**
     * Exposed as a plain Java field; onMessageEvent changes its status in place and then redraws
     * the room section from it.
     */
    @JvmField
    var roomBean: RoomBean? = null
    /**
     * Set from the arguments in initView; both loaders read the arguments again when it is still
     * null.
     */
    private var anchor: RoomDetailBean.Anchor? = null
    
    private lateinit var anchorAdapter: DynamicItemAdapter
    private var bannerAdapter: MatchBannerAdapter? = null
    /**
     * Kept so that openPrivateChat can pass the follow state; setRelationship replaces it after
     * creation.
     */
    private var relationship: UserRelationshipBean? = null

    override fun initView() {
        val bundle = arguments
        if (bundle != null) {
            roomBean = bundle.getSerializable("room_bean_param") as? RoomBean
            anchor = bundle.getSerializable("anchor_param") as? RoomDetailBean.Anchor

            val fans = anchor?.fans
            // Worked values: 8500 stays "8500"; 25000 gives 25000/10000f = 2.5 and "2.5万"; 12345
            // gives 1.2345, shown as "1.2万"; a null or negative count shows "0".
            val fanStr = if (fans != null && fans >= 0) {
                if (fans < 10000) {
                    fans.toString()
                } else {
                    val kw = fans / 10000f
                    String.format("%.1f万", kw)
                }
            } else "0"
            findCachedView<CustomTextView>(R.id.tvFanNum)?.text = fanStr

            /** 是否自己 */
            val userInfo = UserSession.instance.getUserInfo()
            // Compares the session uid string with the anchor uid turned into a string.
            val isMe = userInfo?.uid == anchor?.uid.toString()

            /** 是否有发布动态的权限 */
            val writeDiaryRight = anchor?.writeDiaryRight == true

            // The publish entry is shown only when the anchor may write posts and is also the
            // logged-in user.
            if (writeDiaryRight && isMe) findCachedView<RelativeLayout>(R.id.rlPublishData)!!.visibility =
                View.VISIBLE
            else findCachedView<RelativeLayout>(R.id.rlPublishData)!!.visibility = View.GONE

            relationship = bundle.getSerializable("user_relationship_param") as? UserRelationshipBean
            // The private chat button needs both a follow relationship and the prt switch turned
            // off; onEventMsg and setRelationship apply the same rule.
            findCachedView<TextView>(R.id.tvPrivateChat)?.let {
                it.visibility = if (relationship?.followed == true
                        && !isPrt()) View.VISIBLE else View.GONE
            }
        }
        // Runs even without arguments; with a null bean, updateRoomUI changes nothing and the
        // layout's defaults stay.
        updateRoomUI(roomBean)
        if (anchor != null) {
            val userImg = anchor!!.user_img
            if (userImg != null) findCachedView<SimpleDraweeView>(R.id.sdvUserAvatar)?.setImageURI(userImg)
            // An empty or null signature falls back to the not_signature string resource.
            if (!TextUtils.isEmpty(anchor!!.signature)) findCachedView<TextView>(R.id.tvUserSignature)?.text =
                anchor!!.signature
            else findCachedView<TextView>(R.id.tvUserSignature)?.text = context?.getString(R.string.not_signature)
        }

        findCachedView<RecyclerView>(R.id.rvData)!!.layoutManager =
            LinearLayoutManager(attachedContext)
        anchorAdapter = DynamicItemAdapter()
        findCachedView<RecyclerView>(R.id.rvData)!!.adapter = anchorAdapter
        findCachedView<RelativeLayout>(R.id.rlPublishData)!!.setOnClickListener { view: View -> openPublish(view) }
        // Only the registered child ids fire the child-click listener, so these three views reach
        // onItemChildClick.
        anchorAdapter.addChildClickViewIds(R.id.btnReward)
        anchorAdapter.addChildClickViewIds(R.id.ivImage)
        anchorAdapter.addChildClickViewIds(R.id.tvMsgReward)
        anchorAdapter.setOnItemChildClickListener(OnItemChildClickListener { adapter, view, position -> onItemChildClick(adapter, view, position)
        })

        // Pull-down resets to page 1 and reloads the banner; pull-up advances the page and reloads
        // only the list.
        val refreshLayout = findCachedView<SmartRefreshLayout>(R.id.refreshLayout)!!
        refreshLayout.setOnLoadMoreListener { onLoadMore(it) }
        refreshLayout.setOnRefreshListener { onRefresh(it) }
        findCachedView<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshHeader(LoadingHeader(attachedContext))
        findCachedView<TextView>(R.id.tvPrivateChat)?.setOnClickListener { v: View -> openPrivateChat(v) }
    }

    override fun loadData() {
        loadDynamicList(true)
        loadBanners()
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val anchorUid = anchor?.uid
        // The item is taken by its adapter position, so position must still match the adapter data
        // when the click arrives.
        val bean = anchorAdapter.data[position]
        when (view.id) {
            R.id.btnReward -> {
                val userSession = UserSession.instance
                if (userSession.hasUserInfo()) {
                    // For items with viewCategory 2 the helper is given the anchor's uid; for any
                    // other category it gets the item's own id.
                    val userIdTemp =
                        if (bean.viewCategory == 2) anchorUid else bean.id
                    val anchorFollowHelper = AnchorFollowHelper( attachedContext,
                        userIdTemp!!,
                        bean.viewCategory,
                        bean.remark,
                        bean.viewCategoryValue )
                    anchorFollowHelper.callback =
                        object : AnchorFollowHelper.AnchorDetailCallback {
                            override fun onAnchorDetail(detail: AnchorDynamicDetailBean?) {
                                // Only a detail that reports itself visible is copied into the
                                // row; anything else leaves the row locked.
                                if (detail != null && detail.visiable == true) {
                                    // 解锁后刷新这一项的内容
                                    bean.visiable = true
                                    bean.content = detail.content
                                    bean.imageInfos = detail.imageInfos
                                    bean.images = detail.images
                                    // Only this row is redrawn, so the scroll position and the
                                    // other rows stay as they are.
                                    anchorAdapter.notifyItemChanged(position)
                                }
                            }
                        }
                    anchorFollowHelper.showActionDialog()
                } else {
                    // A login success event with an object in it reloads the list from page 1
                    // through onEventMsg.
                    attachedContext.startActivity<LoginActivity>()
                }
            }
            R.id.ivImage -> run {
                // Each image URL becomes a LocalMedia carrying only its path, which is what the
                // external preview needs.
                val localMediaList: MutableList<LocalMedia?> = ArrayList()
                val images = anchorAdapter.data[position].imagesOrInfos
                if (images != null) {
                    for (url in images) {
                        val localMedia = LocalMedia()
                        localMedia.path = url
                        localMediaList.add(localMedia)
                    }
                }
                // With no images the preview is skipped entirely.
                if (localMediaList.size > 0) {
                    val compressFilePath = context?.getExternalFilesDir(null)?.absolutePath + "/images/"
                    // The preview always opens at the first image, index 0, whichever thumbnail
                    // was tapped.
                    PictureSelector.create(this@AnchorDetailFragment)
                        .themeStyle(R.style.picture_default_style)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .isNotPreviewDownload(true)
                        .imageEngine( ImageEngine.getInstance() )
                        .compressSavePath(compressFilePath)
                        .openExternalPreview(0, localMediaList)
                }
            }
            else -> run {
                // Reached by tvMsgReward and by any other registered child id; opens the post's
                // detail with the record id and the anchor uid.
                attachedContext.startActivity<AnchorDynamicDetailActivity>(
                    Pair( "ANCHOR_RECORD_ID", bean.id ),
                    Pair( "ANCHOR_ID", anchorUid ))
            }
        }
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        // Going back to page 1 makes the list callback replace the rows rather than append them.
        pageNum = 1
        loadDynamicList(false)
        loadBanners()
    }

    private fun onLoadMore(refreshLayout: RefreshLayout) {
        // If this page brings no data, onFinish in loadDynamicList moves pageNum back.
        pageNum++
        loadDynamicList(false)
    }

    /**
     * 主播动态
     */
    private fun loadDynamicList(isShowProgress: Boolean) {
        if (anchor == null) anchor = arguments?.getSerializable( "anchor_param" ) as? RoomDetailBean.Anchor
        // A local copy keeps the null check valid inside the request and its callbacks.
        val anchor = anchor
        if (anchor != null) {
            if (isShowProgress) showLoading()
            val param: MutableMap<String, Any> = LinkedHashMap()
            param["page"] = pageNum
            param["size"] = pageSize
            param["userId"] = anchor.uid
            // When no data arrives for a later page, its number is handed back so the next
            // load-more asks for the same page again.
            val requestedPage = pageNum
            // Set only inside handleData, so onFinish can tell whether any data came back for this
            // request.
            var loaded = false
            LiveApi.getRecommendFeed( attachedContext,  3, param,
                object : ResultCallback<BaseResult>(
                    AnchorDynamicListBeanResult::class.java) {
                    override fun handleData(t: BaseResult?) {
                        loaded = true
                        val dynamicListBean = t as AnchorDynamicListBeanResult?
                        val data = dynamicListBean?.data
                        if (data != null) {
                            // Reads pageNum when the response arrives, not when it was sent, so a
                            // refresh made in between turns a late response into a replace.
                            if (pageNum == 1) anchorAdapter.setList(data.rows)
                            else data.rows?.let { anchorAdapter.addData(it) }
                            // There is more to load while the page just loaded is below the total
                            // page count; for example, pages 3 and pageNum 3 gives false, and
                            // pageNum 2 gives true.
                            val hasMore = pageNum < (data.pages ?: 0)
                            findCachedView<SmartRefreshLayout>(R.id.refreshLayout)!!.setEnableLoadMore(hasMore)
                        }
                    }

                    override fun onFinish() {
                        // Example: load-more moves pageNum from 2 to 3 and no data comes back, so
                        // loaded is false, requestedPage is 3 and pageNum is 3, and pageNum drops
                        // to 2. If a refresh has set pageNum to 1 meanwhile, the pages differ and
                        // nothing is rolled back.
                        if (!loaded && requestedPage > 1 && pageNum == requestedPage) pageNum--
                        if (isShowProgress) dismissLoading()
                        // Both finish calls run every time, so whichever gesture started the
                        // request has its indicator stopped.
                        findCachedView<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                        findCachedView<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMore(true)
                    }
                })
        }
    }

    /** 轮播图 */
    private fun loadBanners() {
        if (anchor == null) anchor = arguments?.getSerializable( "anchor_param" ) as? RoomDetailBean.Anchor

        val map: MutableMap<String, Any> = LinkedHashMap()
        // The banner query is keyed by the anchor's uid under auid.
        map["auid"] = anchor!!.uid
        LiveApi.requestCached( attachedContext,
            "api/v1.3/reserves/getLastBuAUidList",
            map,
            null,
            object : ResultCallback<BaseResult>(
                AnchorMatchBannerBeanResult::class.java) {
                @Suppress("UNCHECKED_CAST")
                override fun handleData(t: BaseResult?) {
                    val anchorMatchBannerBeanResult = t as AnchorMatchBannerBeanResult?
                    bannerAdapter = MatchBannerAdapter( attachedContext, anchorMatchBannerBeanResult!!.data )

                    // The adapter is cast to the banner's generic type so that setAdapter accepts
                    // it.
                    findCachedView<Banner<Any?, BannerAdapter<Any?, *>>>(R.id.mBanner)!!
                        .setAdapter(bannerAdapter as BannerAdapter<Any?, *>?)
                    findCachedView<Banner<*, *>>(R.id.mBanner)!!.setIndicator(
                        CircleIndicator(
                            attachedContext) )
                    // Auto-looping is turned off, so pages change only by swiping.
                    findCachedView<Banner<*, *>>(R.id.mBanner)!!.isAutoLoop(false)

                    val data = anchorMatchBannerBeanResult.data
                    // The banner is shown only when the response has at least one item; null or
                    // empty data hides it.
                    val isHas = data != null && data.isNotEmpty()
                    if (isHas) findCachedView<Banner<*, *>>(R.id.mBanner)!!.visibility = View.VISIBLE
                    else findCachedView<Banner<*, *>>(R.id.mBanner)!!.visibility = View.GONE
                }

                override fun showErrorToast(errCode: Int?, msg: String?) {
                    super.showErrorToast(errCode, msg)
                    // After the default error toast the banner is hidden, so no empty carousel is
                    // left on screen.
                    findCachedView<Banner<*, *>>(R.id.mBanner)!!.visibility = View.GONE
                }
            },
            LiveApi.ApiDomain.SCORE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses ?. so nothing happens when no banner view can be found.
        findCachedView<Banner<*, *>>(R.id.mBanner)?.destroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The banner is released with the view, and the cache is cleared so that a new view
        // hierarchy never gets views from the old layout.
        findCachedView<Banner<*, *>>(R.id.mBanner)?.destroy()
        viewCache.clear()
    }

    /** 更新房间信息 */
    private fun updateRoomUI(bean: RoomBean?) {
        if (bean != null) {
            findCachedView<TextView>(R.id.tvUserName)?.text = bean.nickname

            /** 标签分类：1 显示热门标签，2 显示大神标签，其余都隐藏 */
            when (bean.tagCategory) {
                1 -> {
                    findCachedView<TextView>(R.id.tvOkami)!!.visibility = View.GONE
                    findCachedView<TextView>(R.id.tvPopular)!!.visibility = View.VISIBLE
                }
                2 -> {
                    findCachedView<TextView>(R.id.tvPopular)!!.visibility = View.GONE
                    findCachedView<TextView>(R.id.tvOkami)!!.visibility = View.VISIBLE
                }
                else -> {
                    findCachedView<TextView>(R.id.tvOkami)!!.visibility = View.GONE
                    findCachedView<TextView>(R.id.tvPopular)!!.visibility = View.GONE
                }
            }

            /** 友链 */
            if (bean.status != null && bean.status == 1 && !bean.link_address.isNullOrBlank()
                    && !bean.link_address_img.isNullOrBlank()) {
                // The notice appears only for room status 1 with both a link address and a link
                // image that are not blank.
                findCachedView<LinearLayout>(R.id.llFriendNotice)?.visibility = View.VISIBLE
                // A blank description leaves whatever text the view already shows.
                if (!bean.link_address_desc.isNullOrBlank())
                    findCachedView<TextView>(R.id.tvFriendDesc)?.text = bean.link_address_desc
                findCachedView<SimpleDraweeView>(R.id.sdvAddFriend)?.setImageURI(bean.link_address_img)
                // The click handler captures this bean, so a later updateRoomUI call rebinds it
                // with the current room data.
                findCachedView<ImageView>(R.id.sdvAddFriend)
                    ?.setOnClickListener { v: View -> openFriendLink(bean, v) }
            } else findCachedView<LinearLayout>(R.id.llFriendNotice)?.visibility = View.GONE
        }
    }

    /** 友链跳转 */
    private fun openFriendLink(bean: RoomBean, v: View) {
        val context = context
        val address = bean.link_address
        // The link opens only while the fragment has a context and the address is not null.
        if (context != null && address != null) {
            try {
                val uri = Uri.parse(address)
                // Sends an ACTION_VIEW intent; an exception, such as no app handling the URI, is
                // caught and printed instead of crashing.
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** 私信跳转 */
    private fun openPrivateChat(v: View) {
        val anchor = anchor
        if (anchor != null) {
            // Combines the anchor's identity with the room's tag category and the current follow
            // state.
            val userInfo = ChatUserInfo(
                anchor.uid,
                anchor.room_id,
                anchor.nickname,
                anchor.user_img,
                roomBean?.tagCategory,
                relationship?.followed == true
            )
            // The chat starts only while the fragment is attached to a context.
            context?.let { ChatImManager.startChat(it, userInfo) }
        }
    }

    /**
     * Opens the publish screen; this is reached only through the publish entry, which initView
     * shows just for an anchor viewing their own page.
     */
    private fun openPublish(v: View) = attachedContext.startActivity<PublishDynamicActivity>()

    /** 读取 is_prt_key 开关，首次读取后缓存 */
    private fun isPrt(): Boolean {
        // The switch is read from MMKV once, with false when the key is absent; later calls use
        // the value kept in KeyAccessChecker.
        if (KeyAccessChecker.prtKeyFlag == null) {
            KeyAccessChecker.prtKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                .decodeBool("is_prt_key", false)
        }
        return KeyAccessChecker.prtKeyFlag!!
    }

    /**
     * Runs on the main thread, so it can touch views and the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMsg(event: EventMsg) {
        // After login, the list is reloaded from page 1 only when the event carries an object.
        if (event.key == "LOGIN_ACTIVITY_LOGIN_SUCCESS"
                && event.obj != null) {
            pageNum = 1
            loadDynamicList(false)
        } else if (event.key == "LIVE_DETAIL_FOLLOW_ANCHOR"
                || event.key == "LIVE_DETAIL_REFRESH_DATA_LIST"
                || event.key == "NOTIFY_FRAGMENT_DYNAMIC_LIST") {
            // Follow and refresh events reload from page 1, so the list is replaced, not appended.
            pageNum = 1
            loadDynamicList(false)
            // These events are expected to carry the follow state as a Boolean, which then drives
            // the private chat button.
            val followed = event.obj as Boolean
            findCachedView<TextView>(R.id.tvPrivateChat)?.let {
                it.visibility = if (followed && !isPrt()) View.VISIBLE else View.GONE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RoomStatusChangedEvent?) {
        if (event != null) {
            val roomStatusChangedBean = event.bean
            if (roomStatusChangedBean != null) {
                // The status is copied into the kept roomBean before redrawing, so the friend
                // notice shows or hides as the room's status changes; with no roomBean the redraw
                // does nothing.
                if (roomBean != null) roomBean!!.status = roomStatusChangedBean.status
                updateRoomUI(roomBean)
            }
        }
    }

    override fun needEventBus(): Boolean {
        return true
    }

    /**
     * Returns this for chaining; a null relationship is ignored and leaves everything as it was.
     */
    fun setRelationship(relationship: UserRelationshipBean?): AnchorDetailFragment {
        if (relationship == null) return this
        // Storing it in the arguments lets a later initView read the same relationship.
        this.arguments?.putSerializable("user_relationship_param", relationship)
        this.relationship = relationship
        // The button is touched only while the fragment is added; otherwise initView applies the
        // value from the arguments.
        if (isAdded) {
            findCachedView<TextView>(R.id.tvPrivateChat)?.visibility =
                if (relationship.followed == true && !isPrt()) View.VISIBLE
                else View.GONE
        }
        return this
    }

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(resId: Int): T? =
        (viewCache[resId] ?: view?.findViewById<View?>(resId)?.also { viewCache[resId] = it }) as T?

    /** 清除Fragment布局缓存 */
    override fun clearViewCache() { viewCache.clear() }

}
