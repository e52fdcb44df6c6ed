/*
 * Turns each string in a tag list into a TextView tag for the football player details screen,
 * giving every tag the single background resource passed in at construction.
 */
package app.teamdetail.page

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.evrobex.mitebex.view.flowlayout.TagAdapter
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.teamdetail.FootBallPlayerDetailsActivity
import com.evrobex.mitebex.view.flowlayout.FlowLayout
import com.evrobex.mitebex.view.flowlayout.TagFlowLayout

/**
 * Tag 控件的适配器
 *
 */
class FootballAdvantageTagAdapter(list: MutableList<String>?, val activity: FootBallPlayerDetailsActivity,val tagBackground : Int) : TagAdapter<Any?>(list) {

    /**
     * Items are cast to String?, so the list must hold strings. The activity's flAdvantage layout
     * is passed as parent only so the view gets matching layout parameters. The view is not
     * attached here; the flow layout adds it.
     */
    override fun getView(parent: FlowLayout?, position: Int, t: Any?): View {
        val item = t as String?
        val tv = LayoutInflater.from(activity.getContext()).inflate(
            R.layout.item_football_player_details_report,
            activity.findViewById<TagFlowLayout>(R.id.flAdvantage),
            false
        ) as TextView
        tv.setBackgroundResource(tagBackground)
        tv.text = item
        return tv
    }
}
