/*
 * Builds a ViewPager2 tab bar with a fixed-size white line indicator and plain
 * SimplePagerTitleView titles at 18sp. The init block sets the scroll pivot and installs an
 * anonymous adapter, which the base navigator asks for the tab count, the indicator and one title
 * per index. Tapping a title first moves the pager to that page with animation, then hides the
 * soft keyboard using the tapped view's window. Any exception from the keyboard step is caught and
 * printed. Indicator and title colours come from the navigator's own resources, not from the
 * context passed to the adapter.
 */
package com.evrobex.mitebex.adapter.navigator

import android.content.Context
import android.util.TypedValue
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import androidx.viewpager2.widget.ViewPager2
import com.tencent.qcloud.tuicore.R
import com.evrobex.mitebex.widgets.LinePagerIndicator
import common.util.DensityUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

/**
 * 导航面板
 * 适配器   ViewPager2
 * 指示器  单色 长方
 */
class SlideWhiteLineCommonNavigator(
    context: Context?,
    private val viewPager: ViewPager2?,
    private val tabTitles: List<String>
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
                    lineHeight = DensityUtils.dpToPx(context, 3.0)
                    lineWidth = DensityUtils.dpToPx(context, 22.0)
                    roundRadius = DensityUtils.dpToPx(context, 2.0)
                    startInterpolator = DecelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(3.0f)
                    // The qualified this selects the navigator's resources. Inside apply, a bare
                    // resources would resolve to the indicator view's resources.
                    setColors(this@SlideWhiteLineCommonNavigator.resources.getColor(R.color.white))
                    yOffset = DensityUtils.dpToPx(context, 0.5)
                }
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView { // 标题
                val titleView = SimplePagerTitleView(context)
                // A bare resources here refers to the enclosing navigator, because the adapter is
                // an anonymous object inside it.
                titleView.normalColor = resources.getColor(2131100236)
                titleView.selectedColor = resources.getColor(R.color.white)
                titleView.text = tabTitles[index]
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                titleView.setOnClickListener { view ->
                    viewPager?.setCurrentItem(index, true)  // 1 指定ViewPager2对象是可以带动画的
                    // 切换标签时收起软键盘
                    view?.let {
                        try {
                            // The safe cast leaves manager null if the service is missing or of
                            // another type, and the hide call is then skipped. Flags 0 passes no
                            // extra hide options.
                            val manager = it.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            manager?.hideSoftInputFromWindow(it.windowToken, 0)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                return titleView
            }
        }

    }

}
