/*
 * Shows a data tab: it fetches a navigation list from the score API and turns each entry into a
 * title chip, an edit-grid cell and a page fragment, and the user can pin up to three entries to
 * the front. requestData feeds bindData, which fills tabTitles/editList and teamFragments in the
 * same loop, and the edit and pager code index them by the same position. The title strip and the
 * ViewPager2 get sorted copies. onEditItemClick keeps each bean's sort equal to its fragment's
 * tabSort, and onSaveClick reorders both by that value and stores the pinned leagueIds, which
 * requestData reads back as negative sorts on the next load. loadData separately sets the top
 * background image from a banner config.
 */
package app.home.fragment

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.widget.GridSpacingItemDecoration
import app.score.adapter.FragmentListAdapter
import app.score.adapter.HomeDataEditAdapter
import app.score.adapter.HomeEditAdapter
import com.baidu.mobstat.StatService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.lzy.okgo.cache.CacheMode
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.fragment.CenterLayoutManager
import com.evrobex.mitebex.model.BannerResult
import com.evrobex.mitebex.model.HomeDataBeanItem
import com.evrobex.mitebex.model.HomeDataBeanResult
import com.evrobex.mitebex.model.HomeDataEditBean
import net.lucode.hackware.magicindicator.buildins.UIUtil

class HomeDataFragment : TabFragment(R.layout.fragment_home_data) {

    private lateinit var tabAdapter: HomeDataEditAdapter
    private lateinit var editAdapter: HomeEditAdapter
    /**
     * Offset for pinned sorts: the n-th pinned item gets n - 4, so the first three selections
     * become -3, -2 and -1 and sort ahead of unpinned items at 0.
     */
    private val spanCount = 4
    private lateinit var pagerAdapter: FragmentListAdapter
    private val tabTitles = arrayListOf<HomeDataEditBean>()
    private var editList = arrayListOf<HomeDataEditBean>()
    /**
     * Page fragments built in the same loop as tabTitles; the pager itself is given a sorted copy,
     * so positions here follow server order.
     */
    private val teamFragments = arrayListOf<BaseStatusFragment>()

    /**
     * Set to false only after a successful response, so a failed request can be retried from
     * logVisible or the retry click, while a loaded list is not fetched again.
     */
    private var needRefresh = true

    override fun initView() {
        // The flag defaults to true, so the edit panel opens on the first visit only, and the flag
        // is written false straight away.
        val homeFirst = MMKV.defaultMMKV().decodeBool("HOME_DATA_FIRST_CLICK",true)
        findCachedView<TextView>(R.id.tvSave)!!.isEnabled = true
        findCachedView<TextView>(R.id.tvSave)!!.setTextColor(Color.WHITE)
        findCachedView<TextView>(R.id.tvSave)!!.setBackgroundResource(R.drawable.shape_round_5_primary)
        if (homeFirst) {
            MMKV.defaultMMKV().encode("HOME_DATA_FIRST_CLICK",false)
            findCachedView<View>(R.id.inEdit)!!.visibility = View.VISIBLE  //编辑布局
        } else {
            findCachedView<View>(R.id.inEdit)!!.visibility = View.GONE  //编辑布局
        }
        val layoutManager = CenterLayoutManager(attachedContext,  RecyclerView.HORIZONTAL, false)
        findCachedView<RecyclerView>(R.id.rvTitle)!!.layoutManager = layoutManager
        tabAdapter = HomeDataEditAdapter()
        findCachedView<RecyclerView>(R.id.rvTitle)!!.adapter = tabAdapter
        tabAdapter.setOnItemClickListener(::onTabItemClick)

        pagerAdapter = FragmentListAdapter(this, teamFragments)
        findCachedView<ViewPager2>(R.id.viewPager2)!!.adapter = pagerAdapter
        // A high limit keeps up to 100 pages on each side of the current one alive, so switching
        // tabs does not rebuild them.
        findCachedView<ViewPager2>(R.id.viewPager2)!!.offscreenPageLimit = 100
        // One map is reused for the analytics event and cleared on every page change, so only the
        // current tab name is sent.
        val eventParams: LinkedHashMap<String,String> = LinkedHashMap()

        findCachedView<ViewPager2>(R.id.viewPager2)!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                findCachedView<RecyclerView>(R.id.rvTitle)!!.smoothScrollToPosition(position)
                eventParams.clear()
                // pagerAdapter.fragments is sorted, so the selected fragment is looked up in the
                // unsorted teamFragments to find its title by the original index.
                eventParams["类型"] = tabTitles[teamFragments.indexOf(pagerAdapter.fragments[position] as BaseStatusFragment)].name
                StatService.onEvent(context, "DataTab", "资料库-导航", 1, eventParams)
                // viewType 1 marks the chip at the selected position and 2 every other chip.
                for (data in tabAdapter.data) {
                    (data as HomeDataEditAdapter.HomeEditItem).viewType = 2
                }
                (tabAdapter.data[position] as HomeDataEditAdapter.HomeEditItem).viewType = 1
                tabAdapter.notifyDataSetChanged()
            }
        })
        // 编辑
        findCachedView<RecyclerView>(R.id.rvEdit)!!.layoutManager = GridLayoutManager(attachedContext,3)
        // A 13dp gap converted to pixels for the 3-column edit grid.
        val itemL = UIUtil.dip2px(attachedContext, 13.0)
        val spacingNineItemDecoration = GridSpacingItemDecoration(3, itemL, true)
        findCachedView<RecyclerView>(R.id.rvEdit)!!.addItemDecoration(spacingNineItemDecoration)
        editAdapter = HomeEditAdapter()
        findCachedView<RecyclerView>(R.id.rvEdit)!!.adapter = editAdapter

        findCachedView<ImageView>(R.id.ivEdit)!!.setOnClickListener {
            onEditButtonClick(it)    //编辑
        }
        editAdapter.setOnItemClickListener(::onEditItemClick)
        findCachedView<TextView>(R.id.tvSave)!!.setOnClickListener(this::onSaveClick)
        findCachedView<RelativeLayout>(R.id.rl_main)!!.setOnClickListener(this::onRetryClick)
    }

    /**
     * 点击标题
     */
    private fun onTabItemClick(
        baseQuickAdapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int,
    ) {
        // Same highlight pass as onPageSelected; when the page changes, the pager switch below
        // also fires onPageSelected, which repeats it and logs the event.
        for (data in tabAdapter.data) {
            (data as HomeDataEditAdapter.HomeEditItem).viewType = 2
        }
        (tabAdapter.data[position] as HomeDataEditAdapter.HomeEditItem).viewType = 1
        tabAdapter.notifyDataSetChanged()
        val viewCurrent = findCachedView<ViewPager2>(R.id.viewPager2)
        viewCurrent!!.setCurrentItem(position, true)
    }
    /**
     * 编辑列表项被点击
     */
    private fun onEditItemClick(
        baseQuickAdapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int,
    ) {
        // The edit grid holds editList in server order, so the same position also indexes
        // teamFragments.
        val itemBean = editAdapter.data[position] as HomeDataEditBean
        val teamFragment  = teamFragments[position]
        val curSort = itemBean.sort   //当前排序
        // Toggled first, so the count below already includes this item.
        itemBean.isSelect = !itemBean.isSelect

        var selectCount = 0  //已选有多少项
        for (data in editAdapter.data) {
            val item = data as HomeDataEditBean
            if (item.isSelect) {
                selectCount += 1
            }
        }

        // Example: a first selection gives selectCount 1 and sort 1 - 4 = -3; a second gets -2, a
        // third -1 and turns editMode on. A fourth selection is reverted and keeps its previous
        // sort.
        if (itemBean.isSelect) {
            when (selectCount) {
                1, 2 -> {  //原始点击1,2项，改为负的，放到置顶
                    itemBean.sort = selectCount - spanCount
                    teamFragment.tabSort = selectCount - spanCount  //修改tab的sort
                }
                3 -> {  //最多置顶三条
                    itemBean.sort = selectCount - spanCount
                    teamFragment.tabSort = selectCount - spanCount  //修改tab的sort
                    editAdapter.editMode = true
                }
                else -> {
                    itemBean.isSelect = false
                    editAdapter.editMode = true
                }
            }
        } else { //取消置顶，排序不小于当前项的已选项都-1，未选项归0
            // Example with pins at -3, -2 and -1: removing the -2 item makes curSort -2; the -1
            // pin drops to -2, the removed item (now unselected) goes to 0, unpinned items stay at
            // 0 and -3 is untouched, so the remaining pins stay contiguous from -3.
            editAdapter.editMode = false
            val size = editAdapter.data.size
            for (pos in 0 until size) {
                val item = editAdapter.data[pos] as HomeDataEditBean
                if (item.sort >= curSort) {
                    if (!item.isSelect) {
                        item.sort = 0
                    } else {
                        item.sort -= 1
                    }
                    // Each changed bean's value is copied to the fragment at the same index, so
                    // the pager sort in onSaveClick follows the grid.
                    teamFragments[pos].tabSort = item.sort  //修改tab的sort
                }
            }
        }
        // Also covers the rejected fourth selection, where the sort stays at its previous value.
        teamFragment.tabSort = itemBean.sort //被操作的本身，需要更新sort
        baseQuickAdapter.notifyDataSetChanged()
    }

    private fun onEditButtonClick(it: View) {
        findCachedView<View>(R.id.inEdit)!!.visibility = View.VISIBLE  //编辑布局
    }

    /**
     * 点击保存： 1，《列表》排序 2，《pager》排序，3，缓存item 4，关闭页面
     */
    private fun onSaveClick(it: View) {
        // sortedWith is stable, so pinned beans come first as -3, -2, -1 and the rest keep server
        // order.
        val sortedBeans = editList.sortedWith { p0, p1 -> compareValues(p0.sort, p1.sort) }
        val itemList = arrayListOf<HomeDataEditAdapter.HomeEditItem>()
        var saveIds = ""
        for (bean in sortedBeans) {
            if (bean.sort < 0) {
                // Collects ids with a leading comma, e.g. ids 12 then 7 give ",12,7".
                saveIds = "$saveIds,${bean.leagueId}"
            }
            itemList.add(HomeDataEditAdapter.HomeEditItem(2,bean))
        }
        // Tabs and pages are reordered and ids stored on every save, also when no bean is pinned.
        if (saveIds.isNotEmpty()) {
            // Drops the leading comma, so ",12,7" becomes "12,7"; with nothing pinned an empty
            // string is stored.
            saveIds = saveIds.substring(1,saveIds.length)
        }
        // The strip is rebuilt from the sorted beans with every chip at viewType 2, then the first
        // chip is marked to match the page set below.
        tabAdapter.setList(itemList)
        (tabAdapter.data.getOrNull(0) as? HomeDataEditAdapter.HomeEditItem)?.viewType = 1
        MMKV.defaultMMKV().encode("HOME_DATA_SAVE_GAME_ID",saveIds)  //放到置顶
        // Pages are reordered by the same value that onEditItemClick mirrors into tabSort,
        // so pages stay aligned with the reordered tabs.
        val fragmentSort = teamFragments.sortedWith { p0, p1 -> compareValues(p0.tabSort, p1.tabSort) }
        pagerAdapter.fragments = fragmentSort
        pagerAdapter.notifyDataSetChanged()
        val viewCurrent = findCachedView<ViewPager2>(R.id.viewPager2)
        // Jumps to the first page without animation, which is the first pinned entry if there is
        // one.
        viewCurrent!!.setCurrentItem(0,false)
        findCachedView<View>(R.id.inEdit)!!.visibility = View.GONE //关闭编辑
    }

    override fun loadData() {
        //设置顶部背景图
        fun cacheLoadState1(bannerConfig: BannerResult) {
            bannerConfig.data?.forEach {
                if (it.locationId == 4) {
                    val ivHome = findCachedView<SimpleDraweeView>(R.id.ivTopBg)
                    ivHome?.setImageRequest(
                        ImageRequestBuilder.newBuilderWithSource(if (it.imageUrl != null) Uri.parse(it.imageUrl) else null)
                            .build()
                    )
                    val ivUd = findCachedView<SimpleDraweeView>(R.id.ivTopBgEdit)
                    ivUd?.setImageRequest(
                        ImageRequestBuilder.newBuilderWithSource(if (it.imageUrl != null) Uri.parse(it.imageUrl) else null)
                            .build()
                    )
                    return
                }
            }
        }
        // bannerConfig holds the last response, so a request is made only while it is unset.
        if (bannerConfig == null) {
            val placeType = "1,4,5"
            // IF_NONE_CACHE_REQUEST serves a cached response when one exists and requests
            // otherwise; a cache hit goes through onCacheSuccess into the same handleData.
            LiveApi.instance.getBanners(attachedContext, placeType, CacheMode.IF_NONE_CACHE_REQUEST, object : ResultCallback<BannerResult>(
                BannerResult::class.java) {
                override fun onCacheSuccess(response: BannerResult?) {
                    if (response != null) {
                        handleData(response)
                    }
                }

                override fun handleData(response: BannerResult) {
                    bannerConfig = response
                    val config = MMKV.defaultMMKV(
                        MMKV.SINGLE_PROCESS_MODE,
                        "CRYPT_KEY_PLACEHOLDER")
                    config.encode("BANNER_CONFIG_RESULT_BEAN", response)
                    cacheLoadState1(response)
                }
            })
        } else {
            cacheLoadState1(bannerConfig!!)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy; clearing the cache makes the next lookup
        // find the new views.
        viewCache.clear()
    }

    override fun logVisible() {
        super.logVisible()
        // Every visible event asks for the nav list, but requestData returns at once after the
        // first successful load.
        requestData()
    }

    private fun requestData() { //返回TAB刷新

        if (!needRefresh) return
        // NO_CACHE always goes to the network; the last argument selects the SCORE domain.
        LiveApi.instance
            .requestCached(attachedContext, "/api/v1.2/sportsData/nav", LiveApi.instance.addCommonParams(null),
                CacheMode.NO_CACHE, object : ResultCallback<HomeDataBeanResult>(HomeDataBeanResult::class.java) {
                    override fun showErrorToast(code: Int?, message: String?) {
                        super.showErrorToast(code, message)
                        // On error the empty-state view replaces tabs and pages, and needRefresh
                        // stays true so the next visit or a click on rl_main retries.
                        findCachedView<View>(R.id.inStateView)?.visibility = View.VISIBLE
                        findCachedView<RecyclerView>(R.id.rvTitle)?.visibility = View.GONE
                        findCachedView<ViewPager2>(R.id.viewPager2)?.visibility = View.GONE

                    }
                    override fun handleData(result: HomeDataBeanResult) {
                        needRefresh = false
                        val dataList = result.data
                        // A null or empty list shows the empty state; a non-null empty list is
                        // still passed to bindData below, which clears the old tabs.
                        if (dataList.isNullOrEmpty()) {
                            findCachedView<View>(R.id.inStateView)?.visibility = View.VISIBLE
                            findCachedView<RecyclerView>(R.id.rvTitle)?.visibility = View.GONE
                            findCachedView<ViewPager2>(R.id.viewPager2)?.visibility = View.GONE
                        } else {
                            findCachedView<View>(R.id.inStateView)?.visibility = View.GONE
                            findCachedView<RecyclerView>(R.id.rvTitle)?.visibility = View.VISIBLE
                            findCachedView<ViewPager2>(R.id.viewPager2)?.visibility = View.VISIBLE
                        }
                        val cacheId = MMKV.defaultMMKV().getString("HOME_DATA_SAVE_GAME_ID", "") ?: ""
                        if (cacheId.isNotEmpty()) {  //列表置顶
                            // Stored ids are in pinned order: index 0 gets sort -3, index 1 gets
                            // -2 and index 2 gets -1, the same values onEditItemClick gives. With
                            // three ids the grid starts in editMode, as after a third selection.
                            val splitList = cacheId.split(",")  //置顶
                            editAdapter.editMode = splitList.size > 2
                            dataList?.let {
                                for (index in 0 until (splitList.size)) {
                                    it.forEach { item ->
                                        if (splitList[index] == item.leagueId) {
                                            item.sort = -(3 - index)
                                        }
                                    }
                                }
                                bindData(it, true)
                            }
                        } else {
                            dataList?.apply {
                                bindData(this, false)
                            }
                        }
                    }
                },LiveApi.ApiDomain.SCORE)
    }

    /**
     * Rebuilds tabTitles, editList and teamFragments from scratch on every call.
     */
    private fun bindData(dataList: List<HomeDataBeanItem>, success: Boolean) {
        tabTitles.clear()
        editList.clear()
        teamFragments.clear()
        for (teamBean in dataList) {

            val selectedItemBean = HomeDataEditBean(teamBean.name, teamBean.logo, teamBean.leagueId, teamBean.sort?:0)
            // A negative sort, whether from the server or from stored pins, marks the bean as
            // pinned in the edit grid.
            selectedItemBean.isSelect = (teamBean.sort ?: 0) < 0
            tabTitles.add(selectedItemBean)
            // gameType 1 picks a fragment by leagueType 0, 1 or 2; gameType 2 gets
            // LeagueTableFragment; any other gameType gets FifaRankingFragment, with the entry as
            // its only argument.
            when (teamBean.gameType) {
                1 -> {
                    when (teamBean.leagueType) {
                        0 -> { //球队
                            val args = Bundle()
                            args.putParcelable("HOME_DATA_TEAM_BEAN", teamBean)
                            args.putBoolean("HOME_DATA_FRAGMENT_FORMAT", false)
                            args.putInt("HOME_DATA_TEAM_ID", -1)
                            val teamDataFragment = TeamDataFragment()
                            teamDataFragment.arguments = args
                            // tabSort starts at the bean's sort, so beans and fragments are
                            // ordered by the same value.
                            teamDataFragment.tabSort = teamBean.sort?:0
                            teamFragments.add(teamDataFragment)
                        }

                        1 -> { //联赛
                            val args = Bundle()
                            args.putParcelable("HOME_DATA_TEAM_BEAN", teamBean)
                            args.putBoolean("HOME_DATA_FRAGMENT_FORMAT", false)
                            args.putInt("HOME_DATA_TEAM_ID", -1)
                            val leagueFbFragment = LeagueFbFragment()
                            leagueFbFragment.arguments = args
                            leagueFbFragment.tabSort = teamBean.sort?:0
                            teamFragments.add(leagueFbFragment)
                        }
                        2 -> { //杯赛
                            val args = Bundle()
                            args.putParcelable("HOME_DATA_TEAM_BEAN", teamBean)
                            args.putBoolean("HOME_DATA_FRAGMENT_FORMAT", false)
                            args.putInt("HOME_DATA_TEAM_ID", -1)
                            val leagueCupFragment = LeagueCupFragment()
                            leagueCupFragment.arguments = args
                            leagueCupFragment.tabSort = teamBean.sort?:0
                            teamFragments.add(leagueCupFragment)
                        }
                    }
                }
                2 -> {
                    val args = Bundle()
                    args.putParcelable("HOME_DATA_TEAM_BEAN", teamBean)
                    args.putBoolean("HOME_DATA_FRAGMENT_FORMAT", false)
                    args.putInt("HOME_DATA_TEAM_ID", -1)
                    val basketballDataFragment = LeagueTableFragment()
                    basketballDataFragment.arguments = args
                    basketballDataFragment.tabSort = teamBean.sort?:0
                    teamFragments.add(basketballDataFragment)
                }
                else -> {
                    val args = Bundle()
                    args.putParcelable("HOME_DATA_TEAM_BEAN", teamBean)
                    val fifaFragment = FifaRankingFragment()
                    fifaFragment.arguments = args
                    fifaFragment.tabSort = teamBean.sort?:0
                    teamFragments.add(fifaFragment)
                }
            }
        }
        // From here editList and tabTitles are one list, so grid edits change the beans that the
        // strip, onPageSelected and the next save read.
        editList = tabTitles
        // The strip and the pager get sorted copies, while the edit grid keeps server order, which
        // onEditItemClick relies on to index teamFragments.
        val itemListSort = editList.sortedWith(EditBeanSortComparator())
        val fragmentSort = teamFragments.sortedWith(TabSortComparator())

        val itemList = arrayListOf<HomeDataEditAdapter.HomeEditItem>()
        for (bean in itemListSort) {
            itemList.add(HomeDataEditAdapter.HomeEditItem(2,bean))
        }
        tabAdapter.setList(itemList)
        editAdapter.setList(editList)

        pagerAdapter.fragments = fragmentSort
        pagerAdapter.notifyDataSetChanged()
    }

    private fun onRetryClick(it: View) {
        // Retry from a click on the root layout; it does nothing once needRefresh is false.
        requestData()
    }

    /**
     * Cleared in onDestroyView and clearViewCache, so a view from an old hierarchy is not
     * returned.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    override fun clearViewCache() {
        viewCache.clear()
    }
    /**
     * Looks an id up once and keeps only non-null results; a miss is not cached, so a view that
     * appears later is still found. The cast to T is unchecked, so a wrong type only fails where
     * the result is used.
     */
    fun <T : View> findCachedView(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) {
                viewCache[id] = view
                return view as T?
            }
        }
        return view as T?
    }
}
