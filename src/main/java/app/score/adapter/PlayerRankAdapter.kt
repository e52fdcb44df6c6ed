/*
 * Binds one player row of the shared score_rank_item layout with the goals, assist, shots, pass
 * and keyPass values plus red and yellow counts. A card badge is hidden when its count is the
 * string "0". statType, read when the row is bound, picks which of the first two column pairs is
 * marked selected.
 */
package app.score.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.PlayerRank

class PlayerRankAdapter : BaseQuickAdapter<PlayerRank, BaseViewHolder>(R.layout.score_rank_item, null) {
    /**
     * A value of 1 selects txtGoal/txtScore and 2 selects txtAssist/txtBoards. Any other value
     * deselects both pairs, and the shot and pass columns are never changed here.
     */
    var statType: Int = 1

    override fun convert(helper: BaseViewHolder, item: PlayerRank) {
        // Both card badges are first made visible and then hidden again below when their count is
        // "0".
        helper.setGone(R.id.txtRed, false)
        helper.setGone(R.id.txtYellow, false)
        helper.setText(R.id.txtPlayer, item.playerName)
        val imgTeam = helper.getView<SimpleDraweeView>(R.id.imgTeam)
        imgTeam.setImageURI(item.teamLogo)
        val imgPlayer = helper.getView<SimpleDraweeView>(R.id.imgPlayer)
        imgPlayer.setImageURI(item.playerLogo)
        // The first-row badge and colour rule is the same as in the basketball ranking rows, and
        // the rank is the adapter position plus one.
        if (helper.layoutPosition == 0) {
            helper.setBackgroundResource(R.id.lin1, R.mipmap.num_bg_01)
            helper.setTextColor(R.id.txtRank, Color.WHITE)
        } else {
            helper.setBackgroundResource(R.id.lin1, R.mipmap.num_bg_02)
            helper.setTextColor(R.id.txtRank, context.resources.getColor(R.color.color_normal_button))
        }
        helper.setText(R.id.txtRank, (helper.adapterPosition + 1).toString())
        helper.setText(R.id.txtGoal, "")
        helper.setText(R.id.txtAssist, "")
        helper.setText(R.id.txtShot, "")
        helper.setText(R.id.txtPass, "")
        helper.setText(R.id.txtPsPass, "")
        helper.setText(R.id.txtRed, item.red)
        helper.setText(R.id.txtYellow, item.yellow)
        helper.setText(R.id.txtScore, item.goals)
        helper.setText(R.id.txtBoards, item.assist)
        helper.setText(R.id.txtAttack, item.shots)
        helper.setText(R.id.txtShot2, item.pass)
        helper.setText(R.id.txtKeyPass, item.keyPass)

        // Only the exact string "0" hides a badge, so "3" shows, and an empty string still shows
        // an empty badge.
        helper.setGone(R.id.txtRed, item.red == "0")
        helper.setGone(R.id.txtYellow, item.yellow == "0")

        when (statType) {
            1 -> {
                helper.getView<TextView>(R.id.txtGoal).isSelected = true
                helper.getView<TextView>(R.id.txtScore).isSelected = true

                helper.getView<TextView>(R.id.txtAssist).isSelected = false
                helper.getView<TextView>(R.id.txtBoards).isSelected = false

            }
            2 -> {
                helper.getView<TextView>(R.id.txtGoal).isSelected = false
                helper.getView<TextView>(R.id.txtScore).isSelected = false

                helper.getView<TextView>(R.id.txtAssist).isSelected = true
                helper.getView<TextView>(R.id.txtBoards).isSelected = true

            }
            else -> {
                helper.getView<TextView>(R.id.txtGoal).isSelected = false
                helper.getView<TextView>(R.id.txtScore).isSelected = false

                helper.getView<TextView>(R.id.txtAssist).isSelected = false
                helper.getView<TextView>(R.id.txtBoards).isSelected = false
            }
        }
    }
}
