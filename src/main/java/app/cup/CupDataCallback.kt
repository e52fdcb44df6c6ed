/*
 * Handles the cup ranking response for a CupFragment by filling the fragment's header views. When
 * match16Top is present it fills the top view, and it builds one CupRankFragment page per
 * matchRank group in the pager, with a matching tab indicator. The callback writes straight into
 * the fragment's nullable view fields, so CupFragment.initView must have assigned them first, or
 * the safe calls skip each step. An error, or a response with neither part, shows the empty state,
 * and onFinish hands control back to the fragment to dismiss its loading indicator.
 */
package app.cup

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.live.util.ResultCallback
import app.score.adapter.FragmentListAdapter
import app.kit.view.tab.ext.bindViewPager2
import com.evrobex.mitebex.R
import com.evrobex.mitebex.adapter.navigator.SlideYellowLineCommonNavigator
import com.evrobex.mitebex.model.HomeDataCupBeanResult

internal class CupDataCallback(
    private val cupFragment: CupFragment,
    resultClass: Class<HomeDataCupBeanResult>
) : ResultCallback<HomeDataCupBeanResult>(resultClass) {
    /**
     * Besides the base toast, any error also switches the status view to its empty state.
     */
    override fun showErrorToast(code: Int?, message: String?) {
        super.showErrorToast(code, message)
        cupFragment.statusView?.showEmpty()
    }

    override fun onSuccess(result: HomeDataCupBeanResult) {
        val result16 = result.data?.matchRank
        val result16Top = result.data?.match16Top
        // The empty state is shown only when both parts are missing; for example, match16Top null
        // with an empty matchRank shows empty, while match16Top present with no groups shows
        // content with the rank layout hidden.
        if (result16Top == null && (result16 == null || result16.isEmpty())) {
            cupFragment.statusView?.showEmpty()
            return
        }
        cupFragment.statusView?.showContent()
        if (result16Top != null) {
            cupFragment.topView?.bindMatchData(result16Top)
        } else {
            cupFragment.topView?.setVisibility(View.GONE)
        }

        if (result16 != null && !result16.isEmpty()) {
            val titleList = ArrayList<String>()
            val fragments = ArrayList<Fragment>()
            for (i in 0 until result16.size) {
                val cupBean = result16[i]
                // Titles and pages are added in the same loop, so tab i labels page i.
                titleList.add(cupBean.group + cupFragment.resources.getString(R.string.cup_title))
                val bundle = Bundle()
                bundle.putParcelable("cup_bean", cupBean)
                val fragment = CupRankFragment()
                fragment.arguments = bundle
                fragments.add(fragment)
            }
            cupFragment.indicator?.setNavigator(
                SlideYellowLineCommonNavigator(
                    cupFragment.context, cupFragment.pager, titleList
                )
            )
            cupFragment.pager?.let {
                cupFragment.indicator?.let { indicator ->
                    indicator.bindViewPager2(it)
                }
            }
            cupFragment.pager?.adapter = FragmentListAdapter(cupFragment, fragments)
        } else {
            cupFragment.rankLayout?.setVisibility(View.GONE)
        }

    }

    override fun onFinish() {
        cupFragment.reloadData()
    }

}
