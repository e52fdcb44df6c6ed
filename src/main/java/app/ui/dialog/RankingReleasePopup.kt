/*
 * Pops up a fixed-size window listing ranking release logs in a vertical list with grey dividers.
 * All setup runs in init on the content view the base class inflates, so the list is filled as
 * soon as the popup is constructed.
 */
package app.ui.dialog

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.RankingReleaseLogAdapter
import app.ui.DividerDecoration
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.RankingReleaseLogBean

class RankingReleasePopup(context: Context,
                          val releaseLogs: List<RankingReleaseLogBean>
) : InflatedPopupWindow(context, R.layout.view_ranking_release_popup) {

    init {
        // Fixed to the dp_269 by dp_390 dimensions rather than wrapping its content.
        width = context.resources.getDimension(R.dimen.dp_269).toInt()
        height = context.resources.getDimension(R.dimen.dp_390).toInt()
        animationStyle = R.style.PopupAnim
        val rvList = contentView.findViewById<RecyclerView>(R.id.rv_list)
        rvList!!.layoutManager = LinearLayoutManager(context)
        val decoration = DividerDecoration(
            context, context.resources?.getDimension(R.dimen.dp_1),
            context.resources?.getDimension(R.dimen.dp_15),
            context.resources?.getDimension(R.dimen.dp_15),
            R.color.ui_color_grey_100
        )
        rvList!!.addItemDecoration(decoration)
        // toMutableList hands the adapter its own copy, so releaseLogs is not changed through the
        // adapter.
        rvList!!.adapter = RankingReleaseLogAdapter(releaseLogs.toMutableList())
    }
}
