/*
 * Handles the top-anchor list result. With data it shows tvOkami and the anchor area; otherwise it
 * hides tvOkami and loads the popularity list with the same cache mode, whose result
 * PopularityVisibilityListener handles.
 */
package app.home.fragment

import android.view.View

import com.lzy.okgo.cache.CacheMode

import kotlinx.android.synthetic.main.fragment_first_home_pager.*

/**
 * 根据结果显示大咖榜，否则加载热度榜
 */
class OkamiVisibilityListener(
    private val fragment: FirstHomePagerFragment,
    private val cacheMode: CacheMode
) :
    (Boolean) -> Unit {
    override fun invoke(hasData: Boolean) {
        if (hasData) {
            fragment.tvOkami?.visibility = View.VISIBLE
            fragment.clPopularityAnchor?.visibility =
                View.VISIBLE
        } else {
            fragment.tvOkami?.visibility = View.GONE
            // 否则加载热度榜
            fragment.loadPopularRank(cacheMode, PopularityVisibilityListener(fragment))
        }
    }
}
