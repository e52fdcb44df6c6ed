/*
 * Handles the popularity list result, showing tvPopular and the anchor area when there is data and
 * hiding both otherwise.
 */
package app.home.fragment

import android.view.View

import kotlinx.android.synthetic.main.fragment_first_home_pager.*

/**
 * 根据结果显示或隐藏热度榜
 */
class PopularityVisibilityListener(private val fragment: FirstHomePagerFragment) :
    (Boolean) -> Unit {
    override fun invoke(hasData: Boolean) {
        if (hasData) {
            fragment.tvPopular?.visibility = View.VISIBLE// 显示热度
            // clPopularityAnchor is also shown by OkamiVisibilityListener, but only this class
            // ever hides it.
            fragment.clPopularityAnchor?.visibility =
                View.VISIBLE
        } else {
            fragment.tvPopular?.visibility = View.GONE//隐藏热度
            fragment.clPopularityAnchor?.visibility =
                View.GONE
        }
    }
}
