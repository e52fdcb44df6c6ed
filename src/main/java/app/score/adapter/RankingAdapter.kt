/*
 * Fills a ranking row with rank, logo, names and points, and shows the change in position as a
 * coloured number with an arrow.
 */
package app.score.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.Ranking

class RankingAdapter : BaseQuickAdapter<Ranking, BaseViewHolder>(R.layout.adapter_ranking, null) {
    override fun convert(holder: BaseViewHolder, ranking: Ranking) {
        holder.setText(R.id.tv_rank, ranking.ranking)
        holder.getView<SimpleDraweeView>(R.id.logo).setImageURI(ranking.logo)
        holder.setText(R.id.tv_team_cn,ranking.nameChs)
        holder.setText(R.id.tv_team_en,ranking.nameEn)
        holder.setText(R.id.tv_score,ranking.points)
        holder.setText(R.id.tv_sheng,"${ranking.lift}")
        // With no change the number is removed entirely, while the arrow is only made invisible
        // and keeps its space.
        holder.setGone(R.id.tv_sheng,ranking.lift==0)
        if(ranking.lift==0){
            holder.setVisible(R.id.iv_score_change,false)
        } else if(ranking.lift>0){
            holder.setTextColor(R.id.tv_sheng,Color.RED)
            holder.setImageDrawable(R.id.iv_score_change,context.getDrawable(R.drawable.arrow04))
            holder.setVisible(R.id.iv_score_change,true)
        }else{
            holder.setTextColor(R.id.tv_sheng,Color.parseColor("#19A829"))
            holder.setVisible(R.id.iv_score_change,true)
            holder.setImageDrawable(R.id.iv_score_change,context.getDrawable(R.drawable.arrow04_green))
        }
    }
}
