/*
 * Builds a tab bar for a ViewPager in which each tab is a clipped-text title inside a badge
 * wrapper, with a white rounded line indicator sized from dimension resources. Everything is set
 * up once in init: adjust mode is turned on and an anonymous adapter is installed. The base
 * navigator then asks that adapter for the tab count, the single indicator and one title view per
 * index. Tapping a title scrolls the pager to that index with animation, and the optional badge
 * applier decorates each wrapper after it is built.
 */
package com.evrobex.mitebex.adapter.navigator

import android.content.Context
import android.graphics.Color
import androidx.viewpager.widget.ViewPager
import app.live.adapter.tab.badge.BadgeApplier
import com.evrobex.mitebex.widgets.BoldBadgePagerTitleView
import com.evrobex.mitebex.widgets.BoldClipPagerTitleView
import com.evrobex.mitebex.widgets.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 带裁剪文字背景的CommonNavigator。
 */
class BoldClipCommonNavigator(
    context: Context?,
    private val viewPager: ViewPager?,
    private val tabTitles: List<String>,
    private val itemBinder: BadgeApplier?
) : CommonNavigator(context) {

    init {
        //1、初始化 CommonNavigator，设置适配器 adapter，一屏显示项
            setAdjustMode(true) // 一最大屏显示项
            // The adapter reads tabTitles on every call, so the count and the titles follow the
            // list passed in, and an empty list gives no tabs.
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int {
                    return tabTitles.size
                }

                override fun getIndicator(context: Context?): IPagerIndicator {
                    val indicator = LinePagerIndicator(context)
                    // Without a context both dimensions fall back to 0f, which gives a line with
                    // zero height and zero corner radius.
                    val height = context?.resources?.getDimension(2131165637)?:0f
                    val radiu = context?.resources?.getDimension(2131165347)?:0f
                    indicator.lineHeight = height
                    indicator.roundRadius =radiu
                    indicator.setColors(Color.WHITE)
                    indicator.xRadius = radiu
                    indicator.yRadius = radiu
                    indicator.rectXOffset = 0.0f
                    indicator.rectYOffset = 0.0f
                    return indicator
                }

                override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                    val simpleModernPagerTitleView = BoldBadgePagerTitleView(context)
                    val clipPagerTitleView = BoldClipPagerTitleView(context)
                    clipPagerTitleView.text = tabTitles[index]
                    clipPagerTitleView.setTextColor(Color.WHITE)
                    // Divider padding and width are truncated to Int. Without a context, padding
                    // falls back to 0 and width falls back to 1.
                    clipPagerTitleView.dividerPadding = (context?.resources?.getDimension(2131165347)?.toInt()?:0)
                    clipPagerTitleView.dividerWidth = (context?.resources?.getDimension(2131165345)?.toInt()?:1)
                    clipPagerTitleView.setShowDivider(true)
                    clipPagerTitleView.dividerColor =context?.resources?.getColor(2131100234)?:Color.WHITE
                    clipPagerTitleView.clipColor = context?.resources?.getColor(2131099806)?:Color.WHITE
                    clipPagerTitleView.setOnClickListener {
                        viewPager?.setCurrentItem(index, true)
                    }
                    // The navigator receives the wrapper, not the clip view. Auto-cancel is
                    // switched off before applyBadge runs, so it is already in place when the
                    // binder adds anything for this index.
                    simpleModernPagerTitleView.innerPagerTitleView = clipPagerTitleView
                    simpleModernPagerTitleView.setAutoCancelBadge(false)
                    itemBinder?.applyBadge(simpleModernPagerTitleView, index)
                    return simpleModernPagerTitleView
                }
            }


    }

}
