/*
 * Binds one row of a ranking list with a basketball player's name, team logo, photo and the score,
 * board, attack, shoot and cap values, using the shared score_rank_item layout. The red and yellow
 * card badges are hidden in every row, and five other value cells are blanked. The caller picks
 * which column pair to highlight by setting statType and then rebinding, because convert reads it
 * only when a row is bound.
 */
package app.score.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BestBkRank

class BestBkRankAdapter : BaseQuickAdapter<BestBkRank, BaseViewHolder>(R.layout.score_rank_item, null) {
    /**
     * Picks which stat column pair is marked selected: 1 = txtGoal/txtScore, 2 =
     * txtAssist/txtBoards, 3 = txtShot/txtAttack, 4 = txtPass/txtShot2. Any other value changes no
     * selection state, so a recycled row keeps the states it last had.
     */
    var statType: Int = 1

    override fun convert(helper: BaseViewHolder, item: BestBkRank) {
        helper.setGone(R.id.txtRed, true)
        helper.setGone(R.id.txtYellow, true)
        helper.setText(R.id.txtPlayer, item.playerName)
        val imgTeam = helper.getView<SimpleDraweeView>(R.id.imgTeam)
        imgTeam.setImageURI(item.teamLogo)
        val imgPlayer = helper.getView<SimpleDraweeView>(R.id.imgPlayer)
        imgPlayer.setImageURI(item.playerLogo)
        // The first laid-out row gets the num_bg_01 badge with white rank text, and every other
        // row gets num_bg_02 with the color_normal_button color. Both branches set both values, so
        // a recycled view never keeps the first row's look.
        if (helper.layoutPosition == 0) {
            helper.setBackgroundResource(R.id.lin1, R.mipmap.num_bg_01)
            helper.setTextColor(R.id.txtRank, Color.WHITE)
        } else {
            helper.setBackgroundResource(R.id.lin1, R.mipmap.num_bg_02)
            helper.setTextColor(R.id.txtRank, context.resources.getColor(R.color.color_normal_button))
        }
        // The rank is the adapter position plus one, so the item at index 2 shows "3". The list
        // order itself is taken as the ranking.
        helper.setText(R.id.txtRank, (helper.adapterPosition + 1).toString())
        // These cells are cleared on each bind, so text left over from a recycled row never shows.
        helper.setText(R.id.txtGoal, "")
        helper.setText(R.id.txtAssist, "")
        helper.setText(R.id.txtShot, "")
        helper.setText(R.id.txtPass, "")
        helper.setText(R.id.txtPsPass, "")
        helper.setText(R.id.txtScore, item.score)
        helper.setText(R.id.txtBoards, item.board)
        helper.setText(R.id.txtAttack, item.attack)
        helper.setText(R.id.txtShot2, item.shoot)
        helper.setText(R.id.txtKeyPass, item.cap)
        // Each branch writes all eight selected flags, so switching statType and rebinding clears
        // the previous pair. txtKeyPass and txtPsPass are never touched here.
        when (statType) {
            1 -> {
                helper.getView<TextView>(R.id.txtGoal).isSelected = true
                helper.getView<TextView>(R.id.txtScore).isSelected = true

                helper.getView<TextView>(R.id.txtAssist).isSelected = false
                helper.getView<TextView>(R.id.txtBoards).isSelected = false

                helper.getView<TextView>(R.id.txtShot).isSelected = false
                helper.getView<TextView>(R.id.txtAttack).isSelected = false

                helper.getView<TextView>(R.id.txtPass).isSelected = false
                helper.getView<TextView>(R.id.txtShot2).isSelected = false
            }
            2 -> {
                helper.getView<TextView>(R.id.txtGoal).isSelected = false
                helper.getView<TextView>(R.id.txtScore).isSelected = false

                helper.getView<TextView>(R.id.txtAssist).isSelected = true
                helper.getView<TextView>(R.id.txtBoards).isSelected = true

                helper.getView<TextView>(R.id.txtShot).isSelected = false
                helper.getView<TextView>(R.id.txtAttack).isSelected = false

                helper.getView<TextView>(R.id.txtPass).isSelected = false
                helper.getView<TextView>(R.id.txtShot2).isSelected = false
            }
            3 -> {
                helper.getView<TextView>(R.id.txtGoal).isSelected = false
                helper.getView<TextView>(R.id.txtScore).isSelected = false

                helper.getView<TextView>(R.id.txtAssist).isSelected = false
                helper.getView<TextView>(R.id.txtBoards).isSelected = false

                helper.getView<TextView>(R.id.txtShot).isSelected = true
                helper.getView<TextView>(R.id.txtAttack).isSelected = true

                helper.getView<TextView>(R.id.txtPass).isSelected = false
                helper.getView<TextView>(R.id.txtShot2).isSelected = false
            }
            4 -> {
                helper.getView<TextView>(R.id.txtGoal).isSelected = false
                helper.getView<TextView>(R.id.txtScore).isSelected = false

                helper.getView<TextView>(R.id.txtAssist).isSelected = false
                helper.getView<TextView>(R.id.txtBoards).isSelected = false

                helper.getView<TextView>(R.id.txtShot).isSelected = false
                helper.getView<TextView>(R.id.txtAttack).isSelected = false

                helper.getView<TextView>(R.id.txtPass).isSelected = true
                helper.getView<TextView>(R.id.txtShot2).isSelected = true
            }
        }
    }
}
