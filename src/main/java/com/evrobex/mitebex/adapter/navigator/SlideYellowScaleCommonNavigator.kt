/*
 * Builds a tab strip with one title view per entry in tabTitles and a line indicator under the
 * selected tab. Tapping a title smoothly moves the ViewPager2 to that page and then passes the
 * index to onClick. Sizes are given in dp and converted to pixels, and colours come from
 * resources.
 */
package com.evrobex.mitebex.adapter.navigator

import android.content.Context
import android.util.TypedValue
import android.view.animation.DecelerateInterpolator
import androidx.viewpager2.widget.ViewPager2
import com.tencent.qcloud.tuicore.R
import com.evrobex.mitebex.widgets.LinePagerIndicator
import com.evrobex.mitebex.widgets.ScaleTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class SlideYellowScaleCommonNavigator(
    context: Context?,
    private val viewPager: ViewPager2?,
    val tabTitles: List<String>,
    private val padding: Int? = null,
    private val onClick: ((Int) -> Unit)? = null
) :
    CommonNavigator(context) {
    init {
        // Sets the scroll pivot to 0.65 of the strip's width, which affects how the strip scrolls
        // to keep the selected title in view.
        scrollPivotX = 0.65f
        adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The count matches the title list, so every index passed to getTitleView is valid
                // for tabTitles.
                return tabTitles.size
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {
                return LinePagerIndicator(context).apply {
                    mode = LinePagerIndicator.MODE_EXACTLY
                    // dip2px turns the dp sizes into pixels: a 3 dp line height, a 16 dp width and
                    // a 2 dp corner radius.
                    lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                    lineWidth = UIUtil.dip2px(context, 16.0).toFloat()
                    roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                    startInterpolator = DecelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(3.0f)
                    // Without a context the colour falls back to -0x1, which is 0xFFFFFFFF, opaque
                    // white.
                    startColor = context?.resources?.getColor(R.color.colorPrimary) ?: -0x1
                    endColor = context?.resources?.getColor(R.color.colorFF9800) ?: -0x1
                    yOffset = UIUtil.dip2px(context, 0.0).toFloat()
                }
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
                val view = ScaleTransitionPagerTitleView(context, 0.94f).apply {
                    text = tabTitles[index]
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
                    normalColor = context?.resources?.getColor(R.color.color666666) ?: -0x1
                    selectedColor = context?.resources?.getColor(R.color.white) ?: -0x1

                    // Side padding is applied only when a value was passed; otherwise the title
                    // view keeps its own padding.
                    padding?.let {
                        setPaddingLeftAndRight(it)
                    }

                    setOnClickListener {
                        // With no ViewPager2 the tap only reports the index through onClick.
                        viewPager?.setCurrentItem(index, true)
                        onClick?.invoke(index)
                    }
                }

                return view
            }

        }

    }

}
