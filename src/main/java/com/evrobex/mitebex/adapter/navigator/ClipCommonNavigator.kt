/*
 * Builds a ViewPager2 tab bar from the library's ClipPagerTitleView, each inside a badge wrapper,
 * with an optional caller-supplied clip colour. Setup happens in init: adjust mode is enabled and
 * an anonymous adapter is installed. That adapter supplies the tab count, one line indicator
 * coloured from a resource, and one wrapped title per index. Clicking a title calls
 * setCurrentItem(index) on the pager. The optional badge applier decorates each wrapper.
 */
package com.evrobex.mitebex.adapter.navigator

import android.content.Context
import android.graphics.Color
import androidx.viewpager2.widget.ViewPager2
import app.live.adapter.tab.badge.BadgeApplier
import com.evrobex.mitebex.widgets.BoldBadgePagerTitleView
import com.evrobex.mitebex.widgets.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

/**
 * 带裁剪文字背景的CommonNavigator。
 */
class ClipCommonNavigator(
    context: Context?,
    private val viewPager: ViewPager2?,
    private val tabTitles: List<String>,
    clipColor: Int?,
    private val itemBinder: BadgeApplier?
) : CommonNavigator(context) {

    init {
        //1、初始化 CommonNavigator，设置适配器 adapter，一屏显示项
        setAdjustMode(true) // 一最大屏显示项
        adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabTitles.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The line height and corner radius come from dimension resources and fall to 0f
                // when the context is null.
                val height = context?.resources?.getDimension(2131165647)?:0f
                val radiu = context?.resources?.getDimension(2131165347)?:0f
                indicator.lineHeight = height
                indicator.roundRadius =radiu
                indicator.setColors(context?.resources?.getColor(2131099855))
                indicator.xRadius = radiu
                indicator.yRadius = radiu
                indicator.rectXOffset = 0.0f
                indicator.rectYOffset = 0.0f
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val simpleModernPagerTitleView = BoldBadgePagerTitleView(context)
                val clipPagerTitleView = ClipPagerTitleView(context)
                clipPagerTitleView.text = tabTitles[index]
                clipPagerTitleView.setTextColor(Color.WHITE)
                // Text size and clip colour are set only when a context exists; otherwise the view
                // keeps its own defaults. A non-null clipColor argument takes precedence over the
                // resource colour.
                if (context != null) {
                    clipPagerTitleView.setTextSize(context.resources.getDimension(2131165986))
                    clipPagerTitleView.clipColor = clipColor?:context.resources.getColor(2131099806)
                }
                clipPagerTitleView.setOnClickListener {
                    // The one-argument ViewPager2.setCurrentItem scrolls smoothly by default.
                    viewPager?.setCurrentItem(index)
                }
                // The navigator receives the badge wrapper. Auto-cancel is turned off before the
                // binder is applied to that wrapper for this index.
                simpleModernPagerTitleView.innerPagerTitleView = clipPagerTitleView
                simpleModernPagerTitleView.setAutoCancelBadge(false)
                itemBinder?.applyBadge(simpleModernPagerTitleView, index)
                return simpleModernPagerTitleView
            }
        }


    }

}
