/*
 * Lists score groups. Each row has a name, a dot whose selected state mirrors the entity's
 * isSelected, and a nested vertical list of that group's score strings. Taps on ll_group reach the
 * base adapter's child-click listener.
 */
package app.competition.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R

class ScoreGroupAdapter : BaseQuickAdapter<ScoreGroupAdapter.Entity, BaseViewHolder>(R.layout.item_event_game_score_group) {
    init {
        addChildClickViewIds(R.id.ll_group)
    }

    override fun convert(holder: BaseViewHolder, item: Entity) {
        holder.setText(R.id.tv_group, item.name)
        holder.getView<View>(R.id.v_red_dot).isSelected = item.isSelected
        holder.getView<RecyclerView>(R.id.recyclerView).apply {
            // Each bind creates a new StringListAdapter and LinearLayoutManager, which replace
            // whatever the recycled row held before.
            adapter = StringListAdapter(item.scores)
            layoutManager = LinearLayoutManager(context)
        }
    }

    /**
     * isSelected can change, but the dot only updates when the row is bound again.
     */
    data class Entity(val name: String, var isSelected: Boolean = false, val scores: MutableList<String>)

}
