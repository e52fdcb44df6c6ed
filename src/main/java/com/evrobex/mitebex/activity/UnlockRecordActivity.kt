/*
 * Shows two tabs, unlock history and unlock dynamics, as a swipeable pager with a tab strip above
 * it. onCreate inflates the layout. initView then finds the pager and indicator by id, so it
 * relies on that layout already being set; each lookup is null-guarded and skipped if the view is
 * absent. The pager and the tab strip are built from separate lists and linked afterwards.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import app.anchor.detail.BaseActivity
import app.live.adapter.FragmentListPagerAdapter
import base.BaseFragment
import app.home.fragment.AnchorDynamicFragment
import app.home.fragment.AnchorHitRateFragment2
import com.evrobex.mitebex.R
import com.evrobex.mitebex.adapter.navigator.SlideBlueLineCommonNavigator
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

class UnlockRecordActivity : BaseActivity() {
    override fun initView() {
        // Titles and fragments are paired by index, so both lists must stay the same length and
        // order: tab 0 is AnchorHitRateFragment2 and tab 1 is AnchorDynamicFragment.
        val titles = listOf<String>(getString(R.string.unlock_history), getString(R.string.unlock_dynamics))
        val dataSource = listOf<BaseFragment>(AnchorHitRateFragment2(), AnchorDynamicFragment())

        // 初始化ViewPager
        val pagerAdapter = FragmentListPagerAdapter(dataSource, supportFragmentManager)
        findViewById<ViewPager>(R.id.vpContentViewPager)?.let {
            it.adapter = pagerAdapter
        }

        val underlineY = resources.getDimension(R.dimen.y8).toInt()
        val underlineColor = resources.getColor(R.color.blue_color)
        // This colour comes from the resources of the tuicore library, not from this app's R.
        val titleColor = resources.getColor(com.tencent.qcloud.tuicore.R.color.black)
        // 初始化MagicIndicator
        findViewById<MagicIndicator>(R.id.miFbTitleTabs)?.let {
            val commonNavigator = SlideBlueLineCommonNavigator(
                context = this,
                viewPager = findViewById<ViewPager>(R.id.vpContentViewPager),
                tabTitles = titles,
                selectedColor = underlineColor,
                normalColor = titleColor,
            )

            it.navigator = commonNavigator
        }
        // Binding forwards the pager's scroll and page-selection events to the indicator, so the
        // highlighted tab follows swipes.
        findViewById<MagicIndicator>(R.id.miFbTitleTabs)?.let {
            ViewPagerHelper.bind(it, findViewById(R.id.vpContentViewPager))
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_unlock_record)
    }
}
