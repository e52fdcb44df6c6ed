/*
 * Binds one standings row: rank, logo, name and record, with coloured bands marking rows that
 * share a scoreColor. A title appears only on the first row carrying it, found by scanning the
 * whole data list. The divider lines above and below each row take their colours from this row and
 * the one before it. Rows whose team matches the adapter's teamId are drawn in red, and tapping a
 * row opens the team detail screen only when the adapter was built with teamId -1.
 */
package app.score.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.teamdetail.FootBallTeamDetailActivity
import com.evrobex.mitebex.model.ScoreBean

import common.util.DensityUtils

import app.live.util.ActivityLauncher

class TeamScoreAdapter(mCxt: Context, val teamId: Int) :
    BaseQuickAdapter<ScoreBean, BaseViewHolder>(R.layout.adapter_team_score,null) {
    /**
     * Ten dp converted to pixels once, with the constructor's context, for the title badge
     * corners.
     */
    val cornerRadius = DensityUtils.dpToPx(mCxt,10.0)
    override fun convert(holder: BaseViewHolder, bean: ScoreBean) {

        // White rounded badge for the title, outlined 2 px in the row's scoreColor when it has
        // one.
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.setColor(Color.WHITE)
        drawable.cornerRadius =cornerRadius
        val scoreColor =  bean.scoreColor
        if(!scoreColor.isNullOrEmpty()){
            drawable.setStroke(2,Color.parseColor(scoreColor))
        }


        // The title is shown only on the first item that carries it
        val scoreTitle =  bean.scoreTitle
        // Stays -1 when the row has no title, so the position check below hides the title.
        var findIndex = -1
        if(!scoreTitle.isNullOrEmpty()){
            for ((index, scoreBean) in data.withIndex()) {
                if(scoreTitle == scoreBean.scoreTitle){
                    findIndex = index
                    break
                }
            }
        }

        if( findIndex == holder.layoutPosition){
            holder.setGone(R.id.tv_score_title,false)
            holder.setGone(R.id.nine,false)
        }else{
            holder.setGone(R.id.tv_score_title,true)
            holder.setGone(R.id.nine,true)
        }


        holder.setText(R.id.tv_rank, bean.ranking)
        holder.getView<SimpleDraweeView>(R.id.logo).setImageURI(bean.teamLogo)
        holder.setText(R.id.tv_name,bean.teamName)
        holder.setText(R.id.tv_sai,bean.sai)
        // Three counts joined by slashes, e.g. 10/3/2; the next line joins two the same way, e.g.
        // 25/12.
        holder.setText(R.id.tv_sheng,"${bean.sheng}/${bean.ping}/${bean.fu}")
        holder.setText(R.id.tv_shi,"${bean.de}/${bean.shi}")
        holder.setText(R.id.tv_score,bean.fen)

        holder.setText(R.id.tv_score_title,bean.scoreTitle)
        if(bean.scoreColor.isNullOrEmpty()){
            holder.setBackgroundColor(R.id.root_content, Color.WHITE)
        }else{
            holder.setBackgroundColor(R.id.root_content, Color.parseColor(bean.scoreColor))
        }

        val position = holder.layoutPosition

        val topLine = holder.getView<View>(R.id.line_top)
        val bottomLine = holder.getView<View>(R.id.line_bottom)
        // The bottom line takes this row's colour and the top line the previous row's, white on
        // row 0. With colours red, red, none, row 1 gets red above and below, and row 2 gets white
        // for both.
        if(data.get(position).scoreColor.isNullOrEmpty()){
            topLine.setBackgroundColor(Color.WHITE)
            bottomLine.setBackgroundColor(Color.WHITE)
        }else{
            bottomLine.setBackgroundColor(Color.parseColor(data.get(position).scoreColor))
            if(position == 0){
                topLine.setBackgroundColor(Color.WHITE)
            }else{
                if(  data.get(position - 1).scoreColor.isNullOrEmpty()){
                    topLine.setBackgroundColor(Color.WHITE)
                }else{
                    topLine.setBackgroundColor(Color.parseColor(data.get(position - 1).scoreColor))
                }
            }
        }
        holder.getView<TextView>(R.id.tv_score_title).background = drawable

        // Navigation happens only for an adapter built with teamId -1, passing the row's team id
        // as TEAM_DETAIL_ID.
        holder.getView<RelativeLayout>(R.id.rl_root).setOnClickListener{
            if (teamId==-1){
                if (bean.teamId.toString().isNotEmpty()) {
                    ActivityLauncher.launch(
                        context,
                        FootBallTeamDetailActivity::class.java,
                        arrayOf("TEAM_DETAIL_ID" to bean.teamId.toString())
                    )
                }
            }
        }
        // Colours are set in both branches because recycled holders would otherwise keep the
        // previous row's colour.
        if(teamId.toString() ==  bean.teamId ){
            holder.setTextColor(R.id.tv_rank, Color.RED)
            holder.setTextColor(R.id.tv_name, Color.RED)
            holder.setTextColor(R.id.tv_sai, Color.RED)
            holder.setTextColor(R.id.tv_sheng, Color.RED)
            holder.setTextColor(R.id.tv_shi, Color.RED)
            holder.setTextColor(R.id.tv_score, Color.RED)
        }else{
            holder.setTextColor(R.id.tv_rank, Color.BLACK)
            holder.setTextColor(R.id.tv_name, Color.BLACK)
            holder.setTextColor(R.id.tv_sai, Color.BLACK)
            holder.setTextColor(R.id.tv_sheng, Color.BLACK)
            holder.setTextColor(R.id.tv_shi, Color.BLACK)
            holder.setTextColor(R.id.tv_score, Color.BLACK)
        }

    }
}
