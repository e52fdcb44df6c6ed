/*
 * Supplies the magicindicator CommonNavigator with one ClipPagerTitleView per tab and a rounded
 * LinePagerIndicator behind them. Titles come from the ClipOvalCommonNavigator's tabTitles, and a
 * tap moves that navigator's ViewPager and reports the index.
 */
package com.evrobex.mitebex.adapter.tab

import android.content.Context
import android.graphics.Color
import com.evrobex.mitebex.adapter.navigator.ClipOvalCommonNavigator
import com.evrobex.mitebex.widgets.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

/**
 * The tabs of a ClipOvalCommonNavigator: its titles (the first count of them, or all) over an oval
 * that slides to the selected one, whose text turns white where the oval covers it.
 */
class ClipOvalNavigatorAdapter(
    private val navigator: ClipOvalCommonNavigator,
    private val count: Int?,
    private val tabListener: TabListener?
) : CommonNavigatorAdapter() {

    /**
     * count, when given, must not exceed tabTitles.size, since getTitleView reads tabTitles[index]
     * for every index below it.
     */
    override fun getCount(): Int = count ?: navigator.tabTitles.size

    override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
        val titleView = ClipPagerTitleView(context)
        titleView.text = navigator.tabTitles[index]
        titleView.textColor = Color.GRAY
        titleView.clipColor = Color.WHITE
        titleView.setOnClickListener {
            // The listener given to this adapter wins over the navigator's own; with neither set,
            // only the pager moves.
            navigator.viewPager?.currentItem = index
            (tabListener ?: navigator.tabListener)?.onTabSelected(index)
        }
        return titleView
    }

    override fun getIndicator(context: Context?): IPagerIndicator {
        val indicator = LinePagerIndicator(context)
        // Sizes are dp times density, with 1 when there is no context: at density 3 the oval is 84
        // px high with a 42 px radius, a full pill.
        val density = context?.resources?.displayMetrics?.density ?: 1f
        indicator.mode = LinePagerIndicator.MODE_MATCH_EDGE
        indicator.lineHeight = 28 * density
        indicator.roundRadius = 14 * density
        indicator.yOffset = 4 * density
        indicator.setColors(Color.parseColor("#FF4040"))
        return indicator
    }
}
