/*
 * Sets up a CommonNavigator whose tabs come from a ClipOvalNavigatorAdapter built with the given
 * count. Adjust mode is changed only when a value is passed; otherwise the CommonNavigator default
 * stays.
 */
package com.evrobex.mitebex.adapter.navigator

import android.content.Context
import androidx.viewpager2.widget.ViewPager2
import com.evrobex.mitebex.adapter.tab.ClipOvalNavigatorAdapter
import com.evrobex.mitebex.adapter.tab.TabListener
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class ClipOvalCommonNavigator(context: Context?,
                              val viewPager: ViewPager2?,
                              val tabTitles: List<String>,
                              adjustMode: Boolean? = null,
                              count:Int?=null,
                              offset:Int?=null,
val tabListener: TabListener? = null
) :
    CommonNavigator(context) {

    init {
        adjustMode?.let { isAdjustMode = it }

        // The adapter receives this navigator, the optional count and null for its last argument.
        adapter = ClipOvalNavigatorAdapter(this, count, null)
    }

}
