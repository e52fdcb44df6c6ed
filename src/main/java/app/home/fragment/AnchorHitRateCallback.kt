/*
 * Fills the anchor hit-rate page from a request result. It writes the week, month and current
 * records into the left, centre and right name/value pairs. It then loads the last-ten results
 * into the fragment's adapter and shows the divider and list together only when the adapter holds
 * items.
 */
package app.home.fragment

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AnchorHitRateBeanResult
import com.evrobex.mitebex.view.CustomTextView
import app.live.util.ResultCallback

/**
 * 主播命中率请求回调。
 */
class AnchorHitRateCallback(
    private val page: AnchorHitRateFragment,
    resultClass: Class<AnchorHitRateBeanResult>
) : ResultCallback<AnchorHitRateBeanResult>(resultClass) {

    override fun handleData(result: AnchorHitRateBeanResult) {
        // With no data, every view keeps its previous content.
        val data = result.data ?: return

        page.findView<TextView>(R.id.tvLeftName).text = data.weekRecord.name
        page.findView<CustomTextView>(R.id.tvLeftValue).text = data.weekRecord.record
        page.findView<TextView>(R.id.tvCenterName).text = data.monthRecord.name
        page.findView<CustomTextView>(R.id.tvCenterValue).text = data.monthRecord.record
        page.findView<TextView>(R.id.tvRightName).text = data.nowRecord.name
        page.findView<CustomTextView>(R.id.tvRightValue).text = data.nowRecord.record

        val adapter = page.nearly10Adapter
        adapter.setList(data.tenResult)
        // The check reads the adapter after setList, so it reflects the list actually held rather
        // than the raw response field.
        if (!adapter.data.isEmpty()) {
            page.findView<View>(R.id.vLine).visibility = View.VISIBLE
            page.findView<LinearLayout>(R.id.ll_nearly).visibility = View.VISIBLE
        } else {
            page.findView<LinearLayout>(R.id.ll_nearly).visibility = View.GONE
            page.findView<View>(R.id.vLine).visibility = View.GONE
        }
    }
}

/**
 * requireView throws if the fragment has no view, and the !! throws if the id is not in that view.
 */
private fun <T : View> AnchorHitRateFragment.findView(id: Int): T = requireView().findViewById<T>(id)!!
