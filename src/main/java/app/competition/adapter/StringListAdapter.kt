/*
 * Shows each string of the given list in tv_index, one row per string; ScoreGroupAdapter uses it
 * as the nested list inside its rows.
 */
package app.competition.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R

class StringListAdapter(data: MutableList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_event_game_score, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_index, item)
    }
}
