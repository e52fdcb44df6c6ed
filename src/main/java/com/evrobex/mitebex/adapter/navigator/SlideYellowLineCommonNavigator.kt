/*
 * Builds a ViewPager2 tab bar with bold-style titles and a 30dp gradient line indicator. The init
 * block sets the scroll pivot and installs an anonymous adapter. Each time a title view is built,
 * the adapter reads the constructor's title list, the optional text size and the optional
 * horizontal padding. Tapping a title calls setCurrentItem(index) on the pager. No badge wrapper
 * or keyboard handling is involved.
 */
package com.evrobex.mitebex.adapter.navigator

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.animation.DecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2
import com.tencent.qcloud.tuicore.R
import com.evrobex.mitebex.widgets.BoldSimplePagerTitleView
import com.evrobex.mitebex.widgets.LinePagerIndicator
import common.util.DensityUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 导航面板
 * 适配器   ViewPager2
 * 指示器  长方
 */
class SlideYellowLineCommonNavigator(
    context: Context?,
    private val viewPager: ViewPager2?,
    private val tabTitles: List<String>,
     private val textSize: Float? = null,
     private val padding: Int? = null
) : CommonNavigator(context) {

    init {
        //1、初始化 CommonNavigator，设置适配器 adapter
        scrollPivotX = 0.65f
        adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int { // 导航标题个数 = ViewPager页 个数
                return tabTitles.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator { // 指示器
                val indicator = LinePagerIndicator(context).apply {
                    mode = LinePagerIndicator.MODE_EXACTLY
                    lineHeight = DensityUtils.dpToPx(context, 4.0)
                    lineWidth = DensityUtils.dpToPx(context, 30.0)
                    roundRadius = DensityUtils.dpToPx(context, 2.0)
                    startInterpolator = DecelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(3.0f)
                    // Without a context both gradient ends fall back to white, so the line draws
                    // as a single colour.
                    startColor = context?.resources?.getColor(2131100342)?:Color.WHITE
                    endColor = context?.resources?.getColor(2131100341)?:Color.WHITE
                    yOffset = DensityUtils.dpToPx(context, 0.5)
                }
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView { // 标题
                val titleView = BoldSimplePagerTitleView(context)
                     // Title colours are assigned only when a context exists; otherwise the view
                     // keeps its default colours.
                     context?.apply {
                         titleView.normalColor =resources.getColor(2131099944)
                         titleView.selectedColor = resources.getColor(R.color.black)
                     }
                titleView.text = tabTitles[index]
                // Padding is applied to the left and right only; null leaves the view's own
                // padding unchanged.
                padding?.apply {
                    titleView.setPadding(this, 0, this, 0)
                }
                // textSize is in sp, so null gives 18sp and 15f gives 15sp.
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize?:18f)
                titleView.setOnClickListener {
                    // The one-argument ViewPager2.setCurrentItem scrolls smoothly by default.
                    viewPager?.setCurrentItem(index)
                }
                return titleView
            }
        }

    }

}
