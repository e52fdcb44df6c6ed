/*
 * Binds each Detail to a ScaleView, setting its title from name and passing the home and away
 * values as strings, with false as the third argument.
 */
package app.competition.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.Detail
import com.evrobex.mitebex.view.ScaleView

class DetailScoreAdapter : BaseQuickAdapter<Detail, BaseViewHolder>(R.layout.item_detail_score, null,) {
    override fun convert(holder: BaseViewHolder, item: Detail) {
        holder.getView<ScaleView>(R.id.scale_view).setViewTitle(item.name)
        // Both values go through toString, so numeric fields reach the view as text.
        holder.getView<ScaleView>(R.id.scale_view).setValues(item.home.toString(), item.away.toString(),false)
    }
}
