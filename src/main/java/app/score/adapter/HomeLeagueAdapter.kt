/*
 * Binds one team row of a league table: rank, logo thumbnail, name, win/loss record, win rate,
 * streak, last-ten record, status and a group title. The team whose id equals the constructor's
 * teamId is drawn in red, and the others in black. With showRank set, rows are grouped by
 * scoreTitle, only the first row of each group shows its header, and scoreColor tints the row;
 * without showRank every header is hidden. Tapping a row opens BasketBallTeamDetailActivity, but
 * only for an adapter built with teamId -1.
 */
package app.score.adapter

import android.graphics.Color
import android.widget.RelativeLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.teamdetail.BasketBallTeamDetailActivity
import com.evrobex.mitebex.model.HomeDataBkLeagueBeanItem
import org.jetbrains.anko.startActivity

class HomeLeagueAdapter(val showRank: Boolean,val teamId:Int) : BaseQuickAdapter<HomeDataBkLeagueBeanItem, BaseViewHolder>(R.layout.home_hot_team_item, null) {
    override fun convert(helper: BaseViewHolder, item: HomeDataBkLeagueBeanItem) {
        helper.setText(R.id.txtRank, item.ranking)
        val imgLogo = helper.getView<SimpleDraweeView>(R.id.imgTeam)
        val teamLogo = item.teamLogo
        val thumbSize = 54
        // Ask the image service for a scaled-down thumbnail when there is a logo
        if (teamLogo != null && thumbSize > 0) {
            // For example, a logo URL ending in "logo.png" becomes
            // "logo.png?imageMogr2/thumbnail/54x54".
            imgLogo.setImageURI(teamLogo + "?imageMogr2/thumbnail/" + thumbSize + 'x' + thumbSize)
        } else {
            imgLogo.setImageURI(teamLogo)
        }
        helper.setText(R.id.txtName, item.teamName)
        // This shows as "sheng/fu", so 30 and 12 give "30/12". txtRate then shows shengL followed
        // by a percent sign.
        helper.setText(R.id.txtScale, item.sheng + "/" + item.fu)
        helper.setText(R.id.txtRate, item.shengL + "%")
        helper.setTextColor(R.id.txtRate, Color.BLACK)
        helper.setText(R.id.txtClass, item.shengC)
        helper.setText(R.id.txtRecord, item.nearTen)
        helper.setText(R.id.txtLevel, item.status)
        helper.setText(R.id.txtEname, item.scoreTitle)
        // An empty title picks the jinniu2 background. Any other value, null included, picks
        // jinniu1.
        if (item.scoreTitle == "") {
            helper.getView<TextView>(R.id.txtEname).setBackgroundResource(R.drawable.jinniu2)
        } else {
            helper.getView<TextView>(R.id.txtEname).setBackgroundResource(R.drawable.jinniu1)
        }
        // Both branches set all seven text colours, so a recycled row never keeps another team's
        // red highlight. The black set on txtRate above is overwritten here.
        if (teamId.equals(item.teamId)) {
            helper.setTextColor(R.id.txtRank, Color.RED)
            helper.setTextColor(R.id.txtName, Color.RED)
            helper.setTextColor(R.id.txtScale, Color.RED)
            helper.setTextColor(R.id.txtRate, Color.RED)
            helper.setTextColor(R.id.txtClass, Color.RED)
            helper.setTextColor(R.id.txtRecord, Color.RED)
            helper.setTextColor(R.id.txtLevel, Color.RED)
        } else {
            helper.setTextColor(R.id.txtRank, Color.BLACK)
            helper.setTextColor(R.id.txtName, Color.BLACK)
            helper.setTextColor(R.id.txtScale, Color.BLACK)
            helper.setTextColor(R.id.txtRate, Color.BLACK)
            helper.setTextColor(R.id.txtClass, Color.BLACK)
            helper.setTextColor(R.id.txtRecord, Color.BLACK)
            helper.setTextColor(R.id.txtLevel, Color.BLACK)
        }
        if (showRank) {
            // Only the first row of each title group shows the group header
            val position = data.indexOfFirst {
                !item.scoreTitle.isNullOrEmpty() && it.scoreTitle == item.scoreTitle
            }
            helper.setGone(R.id.linName, helper.layoutPosition != position)
            // scoreColor must be a string that Color.parseColor accepts, such as "#FFF8F1";
            // otherwise that call throws IllegalArgumentException.
            if (item.scoreColor.isNullOrEmpty()) {
                helper.setBackgroundColor(R.id.viewRank, Color.WHITE)
                helper.setBackgroundColor(R.id.txtLink, Color.WHITE)
                helper.setBackgroundColor(R.id.linTeam, Color.WHITE)
            } else {
                helper.setBackgroundColor(R.id.viewRank, Color.WHITE)
                helper.setBackgroundColor(R.id.txtLink, Color.parseColor(item.scoreColor))
                helper.setBackgroundColor(R.id.linTeam, Color.parseColor(item.scoreColor))
            }
        } else {
            helper.setGone(R.id.linName, true)
            if (item.scoreColor.isNullOrEmpty()) {
                helper.setBackgroundColor(R.id.linTeam, Color.WHITE)
            } else {
                helper.setBackgroundColor(R.id.linTeam, Color.parseColor(item.scoreColor))
            }
        }
        helper.getView<RelativeLayout>(R.id.linHotTeam).setOnClickListener {
            // The listener is replaced on every bind, and the team id is passed as a string extra
            // under "TEAM_DETAIL_ID".
            if (teamId.equals(-1)) {
                val teamIdText: CharSequence = item.teamId.toString()
                if (teamIdText.isNotEmpty()) {
                    context.startActivity<BasketBallTeamDetailActivity>("TEAM_DETAIL_ID" to item.teamId.toString())
                }
            }
        }
    }
}
