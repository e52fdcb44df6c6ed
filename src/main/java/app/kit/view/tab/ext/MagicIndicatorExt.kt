package app.kit.view.tab.ext

import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

/** The tabs follow the pages of a ViewPager2 as it scrolls and settles. */
infix fun MagicIndicator.bindViewPager2(pager: ViewPager2) {
    pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            this@bindViewPager2.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageSelected(position: Int) {
            this@bindViewPager2.onPageSelected(position)
        }

        override fun onPageScrollStateChanged(state: Int) {
            this@bindViewPager2.onPageScrollStateChanged(state)
        }
    })
}

/** The tabs follow the pages of a ViewPager. */
fun MagicIndicator.bindViewPager(pager: ViewPager) = ViewPagerHelper.bind(this, pager)

/** The tabs follow the pages of a ViewPager2. */
fun MagicIndicator.bindViewPager(pager: ViewPager2) = bindViewPager2(pager)
