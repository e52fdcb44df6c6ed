/*
 * Serves a list of fragments to a ViewPager. Only the current page is resumed. Because destroyItem
 * does nothing, created pages are never torn down by this adapter.
 */
package app.live.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import base.BaseFragment

class FragmentListPagerAdapter(fragmentList: List<BaseFragment>, fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Reassigning this list changes what getCount and getItem return.
     */
    var fragments: List<BaseFragment> = fragmentList
    override fun getCount(): Int = fragments.size

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // 不调用父类实现，页面不被销毁
    }
}
