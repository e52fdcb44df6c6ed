/*
 * Fills each race info row's five text views straight from RaceMsg fields, with no formatting.
 */
package app.competition.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.RaceMsg

class RaceMsgAdapter(mList: List<RaceMsg>) : BaseQuickAdapter<RaceMsg, BaseViewHolder>(R.layout.item_race_info, null,) {
    override fun convert(holder: BaseViewHolder, item: RaceMsg) {
        holder.setText(R.id.date, item.date)
        holder.setText(R.id.match_name, item.union)
        holder.setText(R.id.home_name, item.h_name)
        holder.setText(R.id.away_name, item.a_name)
        holder.setText(R.id.score, item.day);
    }
}
