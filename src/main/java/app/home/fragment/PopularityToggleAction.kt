/*
 * Acts as a Boolean callback for a home fragment: true shows the popularity label and anchor
 * group, false hides the label and requests the rank list again with the stored cache mode.
 */
package app.home.fragment

import android.view.View
import com.lzy.okgo.cache.CacheMode
import kotlinx.android.synthetic.main.fragment_first_home_pager.*

/**
 * Shows the popularity views, or hides the title and reloads the rank list.
 */
class PopularityToggleAction(private val homeFragment: FirstHomePagerFragment,
    private val mode: CacheMode) : (Boolean) -> Unit {

    override fun invoke(visible: Boolean) {
        if (visible) {
            homeFragment?.tvPopular?.visibility = View.VISIBLE
            homeFragment?.clPopularityAnchor?.visibility = View.VISIBLE
        } else {
            homeFragment?.tvPopular?.visibility = View.GONE

            // Only tvPopular is hidden here; clPopularityAnchor keeps whatever visibility it
            // already had.
            homeFragment?.loadOkamiRank(mode, PopularityVisibilityLambda(homeFragment))
        }
    }
}
