/*
 * Shows one score group per row, each with a nested list built by a new TeamScoreAdapter on every
 * bind.
 */
package app.score.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.HomeDataSubBeanItem

/**
 * teamId is passed to each nested adapter; scoreType picks which of the item's score lists it
 * shows.
 */
class ScoreGroupAdapter(val teamId: Int = -1, var scoreType: Int = 1) :
    BaseQuickAdapter<HomeDataSubBeanItem, BaseViewHolder>(R.layout.adapter_score_group, null) {
    override fun convert(holder: BaseViewHolder, item: HomeDataSubBeanItem) {
        // A null name becomes the text "null".
        holder.setText(R.id.tv_name, item.name+"")
        val recycleDetail: RecyclerView = holder.getView(R.id.recyclerView)
        recycleDetail.layoutManager = LinearLayoutManager(context)
        val teamScoreAdapter = TeamScoreAdapter(context, teamId)
        recycleDetail.adapter = teamScoreAdapter
        // 1 is total, 2 home, 3 away; any other value leaves the nested list empty.
        when (scoreType) {
            1 -> {
                teamScoreAdapter.setList(item.totalScore)
            }
            2 -> {
                teamScoreAdapter.setList(item.homeScore)
            }
            3 -> {
                teamScoreAdapter.setList(item.awayScore)
            }
        }
    }

}
