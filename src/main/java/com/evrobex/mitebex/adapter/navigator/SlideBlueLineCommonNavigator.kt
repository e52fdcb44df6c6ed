/*
 * Builds a tab bar with a short fixed-width gradient line indicator whose titles can drive either
 * a ViewPager or a ViewPager2. Only the two full constructors configure it: each stores its
 * arguments in nullable fields and then calls initNavigator, and the adapter's callbacks read
 * those fields when the base navigator asks for tabs. The single-argument constructor leaves
 * tabTitles null and installs no adapter. Optional arguments left null fall back inside the
 * adapter: 14sp text, a resource colour, unchanged padding, and the base class's adjust mode.
 * Titles are wrapped in a badge view only when an item binder is given.
 */
package com.evrobex.mitebex.adapter.navigator

import android.content.Context
import android.util.TypedValue
import android.view.animation.DecelerateInterpolator
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import app.live.adapter.tab.badge.BadgeApplier
import com.evrobex.mitebex.widgets.BoldBadgePagerTitleView
import com.evrobex.mitebex.widgets.BoldSimplePagerTitleView
import com.evrobex.mitebex.widgets.LinePagerIndicator
import common.util.DensityUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 滑动蓝色隐式导航栏
 *
 * @param adjustMode 是否需要适配 默认不需要
 * @param textSize 导航文字大小 默认14sp
 * @param padding 导航文字左右内边距
 * @param normalColor 未选中文字颜色
 * @param selectedColor 选中文字颜色
 * @param itemBinder 子项自定义处理逻辑（小红点等）
 */
class SlideBlueLineCommonNavigator : CommonNavigator {
    constructor(context: Context?) : super(context)

    /**
     * At most one of viewPager and viewPager2 is set, depending on which constructor ran. The
     * click listener calls both, and the null one is skipped by the safe call.
     */
    private var viewPager: ViewPager? = null // 1 ViewPager 和 ViewPager2 二选一
    private var viewPager2: ViewPager2? = null
    private var tabTitles: List<String>? = null // 标题集合
    /**
     * When adjustMode is null, setAdjustMode is never called and the base class setting stays.
     */
    private var adjustMode: Boolean? = null
    private var textSize: Float? = null
    private var padding: Int? = null
    private var normalColor: Int? = null
    private var selectedColor: Int? = null
    private var itemBinder: BadgeApplier? = null

    constructor(
        context: Context?,
        viewPager: ViewPager?,
        tabTitles: List<String>,
        adjustMode: Boolean? = null,
        textSize: Float? = null,
        padding: Int? = null,
        normalColor: Int? = null,
        selectedColor: Int? = null,
        itemBinder: BadgeApplier? = null
    ) : this(context) {
        this.viewPager = viewPager
        this.tabTitles = tabTitles
        this.adjustMode = adjustMode
        this.textSize = textSize
        this.padding = padding
        this.normalColor = normalColor
        this.selectedColor = selectedColor
        this.itemBinder = itemBinder
        // initNavigator runs last because it reads adjustMode directly and the adapter it installs
        // reads the other fields, which must already be assigned.
        initNavigator()
    }

    constructor(
        context: Context?,
        viewPager2: ViewPager2?,
        tabTitles: List<String>,
        adjustMode: Boolean? = null,
        textSize: Float? = null,
        padding: Int? = null,
        normalColor: Int? = null,
        selectedColor: Int? = null,
        itemBinder: BadgeApplier? = null
    ) : this(context) {
        this.viewPager2 = viewPager2
        this.tabTitles = tabTitles
        this.adjustMode = adjustMode
        this.textSize = textSize
        this.padding = padding
        this.normalColor = normalColor
        this.selectedColor = selectedColor
        this.itemBinder = itemBinder
        initNavigator()
    }

    private fun initNavigator() {

        //1、初始化 CommonNavigator，设置适配器 adapter

        adjustMode?.apply {
            setAdjustMode(this)
        }
        // Sets the base navigator's scroll pivot to 0.65f, a fraction of the strip width.
        scrollPivotX = 0.65f
        adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int { // 导航标题个数 = ViewPager页 个数
                // A null title list gives zero tabs instead of failing.
                return tabTitles?.size ?: 0
            }

            override fun getIndicator(context: Context?): IPagerIndicator { // 指示器
                // MODE_EXACTLY with a lineWidth of 12dp gives a fixed-size line, 4dp high with 3dp
                // corners. The dp values are converted by dpToPx against the adapter's context.
                // The start and end interpolators use different decelerate factors, so the two
                // ends of the line move at different rates during a swipe.
                val indicator = LinePagerIndicator(context).apply {
                    mode = LinePagerIndicator.MODE_EXACTLY
                    lineHeight = DensityUtils.dpToPx(context, 4.0)
                    lineWidth = DensityUtils.dpToPx(context, 12.0)
                    roundRadius = DensityUtils.dpToPx(context, 3.0)
                    startInterpolator = DecelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(3.0f)
                    // The gradient start and end colours are assigned only when a context is
                    // available.
                    context?.apply {
                        startColor = resources.getColor(2131099722)
                        endColor = resources.getColor(2131099721)
                    }
                    yOffset = DensityUtils.dpToPx(context, 0.5)
                }
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView { // 标题
                val titleView = BoldSimplePagerTitleView(context)
                context?.apply {
                    // Both fallbacks use the same colour resource. Unless the caller passes
                    // colours, selected and unselected titles therefore look the same.
                    titleView.normalColor = this@SlideBlueLineCommonNavigator.normalColor
                        ?: resources.getColor(2131099941) // 未选中颜色
                    titleView.selectedColor = this@SlideBlueLineCommonNavigator.selectedColor
                        ?: resources.getColor(2131099941) // 选中颜色
                }
                titleView.text = tabTitles!![index]
                // textSize is read as sp, so for example null gives 14sp and 16f gives 16sp.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize ?: 14f)
                // Calls both pagers. Only the one set by the constructor that ran is non-null.
                titleView.setOnClickListener {
                    viewPager?.setCurrentItem(index)  // 1  ViewPager 点击事件
                    viewPager2?.setCurrentItem(index) // 2 ViewPager2 点击事件
                }
                // Padding is applied to the left and right only, with top and bottom set to 0.
                // When padding is null, the view keeps its own padding.
                padding?.apply {
                    titleView.setPadding(this, 0, this, 0)
                }
                // With a binder, the title is placed inside a badge wrapper and the wrapper is
                // returned. Without one, the plain title view is returned and no wrapper is
                // created.
                if (itemBinder != null) {
                    val badgePagerTitleView = BoldBadgePagerTitleView(context)
                    badgePagerTitleView.innerPagerTitleView = titleView
                    itemBinder?.applyBadge(badgePagerTitleView, index)
                    return badgePagerTitleView
                }
                return titleView
            }
        }

    }

}
