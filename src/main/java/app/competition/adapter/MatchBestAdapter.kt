/*
 * Shows one head-to-head stat per row. The row holds each side's player logo, quantity and name, a
 * centre icon picked by the row's type, and a label for each side. Each label is built from the
 * team name given to the constructor plus the player's number and position when they are present.
 */
package app.competition.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.MatchBest

class MatchBestAdapter(val homeTeamName: String?, val awayTeamName: String?) : BaseQuickAdapter<MatchBest, BaseViewHolder>(R.layout.item_match_best, null) {

    override fun convert(holder: BaseViewHolder, item: MatchBest) {
        holder.getView<SimpleDraweeView>(R.id.iv_home_icon).setImageURI(item.home?.playerLogo)
        holder.getView<SimpleDraweeView>(R.id.iv_away_icon).setImageURI(item.away?.playerLogo)
        // Types 1 to 5 each map to one mipmap icon; a null or any other type leaves res at 0 when
        // it is passed to setImageResource.
        val type: Int? = item.type
        var res = 0
        when (type) {
            1 -> res = R.mipmap.point
            2 -> res = R.mipmap.stele
            3 -> res = R.mipmap.astists
            4 -> res = R.mipmap.rebound
            5 -> res = R.mipmap.mpg

        }
        holder.setImageResource(R.id.iv_center_icon, res)
        holder.setText(R.id.tv_home_score, item.home?.quantity)
        holder.setText(R.id.tv_away_score, item.away?.quantity)
        holder.setText(R.id.tv_home_name, item.home?.playerChs)
        holder.setText(R.id.tv_away_name, item.away?.playerChs)
        // Parts are joined with " | " and null parts are skipped: team "A", number 23 and no
        // position give "A | 23". A null team name starts the label empty, so it would read " |
        // 23".
        val homeBuild = StringBuilder(homeTeamName ?: "")
        if (item.home?.playNumber != null) {
            homeBuild.append(" | " + item.home?.playNumber)
        }
        if (item.home?.position != null) {
            homeBuild.append(" | " + item.home?.position)
        }
        holder.setText(R.id.tv_home_team_name, homeBuild)

        val awayBuild = StringBuilder(awayTeamName ?: "")
        if (item.away?.playNumber != null) {
            awayBuild.append(" | " + item.away?.playNumber)
        }
        if (item.away?.position != null) {
            awayBuild.append(" | " + item.away?.position)
        }
        holder.setText(R.id.tv_away_team_name, awayBuild)
    }

}
