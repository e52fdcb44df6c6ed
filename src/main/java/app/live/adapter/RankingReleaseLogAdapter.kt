/*
 * Binds ranking release log beans to item_ranking_release_log rows, showing the level badge,
 * nickname, title and chosen option content.
 */
package app.live.adapter

import com.evrobex.mitebex.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.model.RankingReleaseLogBean
import com.evrobex.mitebex.widgets.LevelView

class RankingReleaseLogAdapter(data:MutableList<RankingReleaseLogBean>):
        BaseQuickAdapter<RankingReleaseLogBean,BaseViewHolder>(R.layout.item_ranking_release_log,data){

    override fun convert(holder: BaseViewHolder, item: RankingReleaseLogBean) {
        val rd = item
        // The level is passed to LevelView as it is, and that view decides how it is drawn.
        holder?.getView<LevelView>(R.id.live_level)?.setLevel(rd.level)
        holder?.setText(R.id.tv_nickname,rd.nickname)
        holder?.setText(R.id.tv_title,rd.title)
        holder?.setText(R.id.tv_details,rd.optionContent)
    }
}
