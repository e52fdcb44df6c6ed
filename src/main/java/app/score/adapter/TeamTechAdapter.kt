/*
 * Binds one team row of a team stat ranking: the rank from the layout position plus one, the team
 * logo, the team name and sortNum. The values are shown as given, so the list must already arrive
 * in ranked order.
 */
package app.score.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.TeamTech

class TeamTechAdapter : BaseQuickAdapter<TeamTech, BaseViewHolder>(R.layout.score_live_team_item, null) {

    override fun convert(helper: BaseViewHolder, item: TeamTech) {
        helper.setText(R.id.txtRank, (helper.layoutPosition + 1).toString())
        val imgTeam = helper.getView<SimpleDraweeView>(R.id.imgTeam)
        imgTeam.setImageURI(item.teamLogo)
        helper.setText(R.id.itemName, item.teamName)
        helper.setText(R.id.itemNumber, item.sortNum)
    }
}
