/*
 * Hosts a tabbed match schedule: a ViewPager of child fragments, one per TabItem, with a
 * MagicIndicator title strip and a calendar button that opens a date selection dialog. initView
 * calls createTabItems and then createFragment for each item before it wires the adapter and the
 * navigator, so subclasses can change the tabs by overriding those two hooks. Views are looked up
 * through findCachedView, which keeps each result by id until onDestroyView clears the map.
 * navigatedIndex records the current page, and the dialog uses it to pick a gameType. updateBadge
 * can only show a badge once titleView has been assigned from outside this class.
 */
package com.evrobex.mitebex.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.kit.view.tab.ext.bindViewPager
import app.live.adapter.FragmentListPagerAdapter
import app.ui.dialog.DateSelectDialog
import app.home.fragment.BadgeTitleSelectListener
import app.home.fragment.MatchListFragment
import app.home.fragment.TabFragment
import app.home.fragment.TabPageChangeListener
import com.baidu.mobstat.StatService
import com.evrobex.mitebex.R
import com.evrobex.mitebex.adapter.navigator.BoldClipCommonNavigator
import java.io.Serializable
import java.text.SimpleDateFormat
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule

/**
 * 赛程直播主页面
 * 包含 预约/热门/足球/篮球 四个赛程分类Tab，以及日历选择功能。
 */
open class MatchLiveFragment(layoutResId: Int? = null) : TabFragment(layoutResId ?: R.layout.fragment_match_live), View.OnClickListener {

    // 缓存的子Fragment
    private val fragments = ArrayList<TabFragment>()
    // ViewPager适配器
    private lateinit var pagerAdapter: FragmentListPagerAdapter
    // 徽标视图
    private var badgeView: TextView? = null
    // 标题视图（用于绘制徽标）
    var titleView: BadgePagerTitleView? = null
    // Tab配置项
    private var tabItems: Array<TabItem>? = null
    // 首次定位 page index（0 = 预约，1 = 热门）
    var defaultTabIndex: Int = 1

    /**
     * Returns the live list itself, so the caller sees the children that initView adds; it is
     * empty before initView runs.
     */
    override fun getChildTabs(): MutableList<TabFragment>? {
        return fragments
    }

    override fun initView() {
        // 组装Tab配置数据
        tabItems = createTabItems()
        // 创建子Fragment列表
        for (tb in tabItems!!) {
            // Fragments are added in array order, so pager position i always corresponds to
            // tabItems[i].
            fragments.add(createFragment(tb))
        }
        // 初始化适配器
        pagerAdapter = FragmentListPagerAdapter(fragments, childFragmentManager)
        (findCachedView(R.id.vpMatchViewPager) as ViewPager?)?.adapter = pagerAdapter
        // 设置预加载页数
        (findCachedView(R.id.vpMatchViewPager) as ViewPager?)?.offscreenPageLimit = 2

        // 设置MagicIndicator标题
        val titleDataList = ArrayList<String>()
        // Titles are built in the same order as the fragments, so indicator position i labels page
        // i.
        for (item in tabItems!!) {
            titleDataList.add(item.tabName)
        }
        (findCachedView(R.id.miMatchTabs) as MagicIndicator?)?.navigator = BoldClipCommonNavigator(
            requireContext(),
            findCachedView(R.id.vpMatchViewPager) as ViewPager?,
            titleDataList,
            BadgeTitleSelectListener(this@MatchLiveFragment)
        )
        (findCachedView(R.id.miMatchTabs) as MagicIndicator?)?.bindViewPager(findCachedView(R.id.vpMatchViewPager) as ViewPager)
        (findCachedView(R.id.vpMatchViewPager) as ViewPager?)?.setCurrentItem(defaultTabIndex, true)
        // Set here so that onClick already has the starting page before any page change is
        // reported.
        navigatedIndex = defaultTabIndex
        (findCachedView(R.id.vpMatchViewPager) as ViewPager?)?.addOnPageChangeListener(TabPageChangeListener(this@MatchLiveFragment))
        (findCachedView(R.id.ivMatchCalendar) as ImageView?)?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivMatchCalendar -> {
                StatService.onEvent(attachedContext, "date", "日期")
                val title = context?.getString(R.string.select_date_title)
                val list = ArrayList<String>()
                val timeList = ArrayList<Long>()
                val dateFormat = SimpleDateFormat("MM月dd日")
                // The window starts three days back and takes six fixed 24-hour steps from the
                // current instant, not from midnight; i runs 0..5, giving days -3..+2, and i == 3
                // is today.
                var now = System.currentTimeMillis()
                now -= 3 * 24 * 60 * 60 * 1000L
                for (i in 0 until 3 + 3) {
                    val nextDateMillis = now + (i * 24 * 60 * 60 * 1000L)
                    timeList.add(nextDateMillis)
                    val dateStr = dateFormat.format(nextDateMillis)
                    if (i == 3) {
                        list.add(dateStr + "（今天）")
                    } else {
                        list.add(dateStr)
                    }
                }
                // A null navigatedIndex falls back to page 0; with the default items, page 1
                // yields gameType 0.
                val currentGameType = tabItems?.get(this.navigatedIndex ?: 0)?.gameType
                val dataList = list.toTypedArray()
                val timeArray = timeList.toLongArray()
                val dialog = DateSelectDialog()
                val args = Bundle()
                args.putString("title_key", title)
                args.putStringArray("list_key", dataList)
                args.putLongArray("times_key", timeArray)
                // type_key is left out of the bundle when tabItems is still null.
                if (currentGameType != null) {
                    args.putInt("type_key", currentGameType)
                }
                dialog.arguments = args
                // The dialog is shown through childFragmentManager, so it belongs to this fragment
                // rather than to the activity.
                dialog.show(childFragmentManager, "match_fragment")
            }
        }
    }

    /**
     * 创建子Fragment实例
     */
    open fun createFragment(item: TabItem): TabFragment {
        // The whole TabItem is passed under game_type_param, which is why TabItem implements
        // Serializable.
        val tab = MatchListFragment()
        val args = Bundle()
        args.putSerializable("game_type_param", item)
        tab.arguments = args
        return tab
    }

    /**
     * 构造Tab的数据项
     */
    open fun createTabItems(): Array<TabItem> {
        // Array order fixes the pager positions. defaultTabIndex = 1 selects the hot tab here.
        return arrayOf(
            TabItem(-1, getString(R.string.match_tab_order), 0),
            TabItem(0, getString(R.string.match_tab_hot), 1),
            TabItem(1, getString(R.string.match_tab_football), 0),
            TabItem(2, getString(R.string.match_tab_basketball), 0)
        )
    }

    /**
     * 根据赛事类型上报对应的统计数据
     */
    open fun trackTabSelected(position: Int) {
        // The cases test the argument value directly, and any value without a case sends no event.
        when (position) {
            0 -> StatService.onEvent(attachedContext, "ScheduleHot", "热门")
            1 -> StatService.onEvent(attachedContext, "ScheduleFootball", "足球")
            2 -> StatService.onEvent(attachedContext, "ScheduleBasketball", "篮球")
            -1 -> StatService.onEvent(attachedContext, "ScheduleAppointment", "预约")
        }
    }

    /**
     * 切换Tab视图
     */
    override fun switchToTab(index: Int) {
        (findCachedView(R.id.vpMatchViewPager) as ViewPager).currentItem = index
    }

    /**
     * 更新Tab标题的徽标内容
     */
    fun updateBadge(count: Int) {
        // A count of zero or less hides an existing badge and never creates one.
        if (count > 0) {
            // The badge is inflated only once; while titleView is null nothing is created, and a
            // later call tries again.
            if (badgeView == null && titleView != null) {
                badgeView = LayoutInflater.from(context).inflate(R.layout.layout_navigator_item_badge, null) as TextView
                titleView?.setBadgeView(badgeView)
                // The badge is anchored to the right and top of the title content, with offsets
                // read from dimension resources.
                titleView?.xBadgeRule = BadgeRule(
                    BadgeAnchor.CONTENT_RIGHT,
                    resources.getDimension(R.dimen.navigation_script_badge_offset_x).toInt()
                )
                titleView?.yBadgeRule = BadgeRule(
                    BadgeAnchor.CONTENT_TOP,
                    resources.getDimension(R.dimen.text_padding_10).toInt()
                )
            }
            badgeView?.text = count.toString()
            badgeView?.visibility = View.VISIBLE
        } else {
            badgeView?.visibility = View.GONE
        }
    }

    /**
     * In createTabItems, gameType -1 marks the appointment tab, and isHot is 1 only for the hot
     * tab.
     */
    data class TabItem(
        val gameType: Int,
        val tabName: String,
        val isHot: Int = 0,
        val isSelectAble: Boolean? = false
    ): Serializable

    // 按id缓存已查找到的视图
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Dropping cached views lets findCachedView look them up again in the next view hierarchy.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * The cache is cleared after super.onDestroyView so that views from the destroyed hierarchy
     * are not returned once the view is recreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * A view that findViewById locates is stored by id; a null result is not cached, so a lookup
     * made before the view exists is retried on the next call.
     */
    open fun findCachedView(id: Int): View? {
        return viewCache[id] ?: getView()?.findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }
}
