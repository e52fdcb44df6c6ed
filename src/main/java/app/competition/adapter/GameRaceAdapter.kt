/*
 * Lists recent matches, one GameRaceMsgBean per row, showing date, competition, teams, full and
 * half-time score and the handicap line. rangqiu_win picks one of three prebuilt rounded
 * backgrounds and a result label; when teamID equals h_teamid the home name is tinted in the same
 * color, otherwise the guest name is, and the other name stays #333333.
 */
package app.competition.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.GameRaceMsgBean
import net.lucode.hackware.magicindicator.buildins.UIUtil

/**
 * 近期赛
 */
class GameRaceAdapter(mCxt: Context, private val teamID: String, isHome: Boolean) :
    BaseQuickAdapter<GameRaceMsgBean, BaseViewHolder>(R.layout.item_data_game_race) {
    /**
     * 10 dp converted to pixels with the constructor's context, shared by all three backgrounds.
     */
    private val cornerRadius = UIUtil.dip2px(mCxt, 10.0).toFloat()
    /**
     * Each background is built once per adapter and the same instance is assigned to every row
     * with that result; passing one color twice gives a solid fill.
     */
    private val winBackground: GradientDrawable = GradientDrawable().also {
        it.shape = GradientDrawable.RECTANGLE
        it.cornerRadius = cornerRadius
        it.colors = intArrayOf(Color.parseColor("#EC0808"), Color.parseColor("#EC0808"))
    }
    private val drawnBackground: GradientDrawable = GradientDrawable().also {
        it.shape = GradientDrawable.RECTANGLE
        it.cornerRadius = cornerRadius
        it.colors = intArrayOf(Color.parseColor("#659FE5"), Color.parseColor("#659FE5"))
    }
    private val lossBackground: GradientDrawable = GradientDrawable().also {
        it.shape = GradientDrawable.RECTANGLE
        it.cornerRadius = cornerRadius
        it.colors = intArrayOf(Color.parseColor("#3AA853"), Color.parseColor("#3AA853"))
    }

    override fun convert(holder: BaseViewHolder, item: GameRaceMsgBean) {
        holder.setText(R.id.tv_time, item.date)
        holder.setText(R.id.tv_race_type, item.union)
        holder.setText(R.id.tv_home_name, item.h_name)
        holder.setText(R.id.tv_guest_name, item.a_name)
        holder.setText(R.id.tv_score_total, item.score)
        // A half_score of X shows as (X).
        holder.setText(R.id.tv_score_half, "(${item.half_score})")

        holder.setText(R.id.tv_onset, item.handcp)

        // Both names start in the plain #333333. Only "0", "1" and "-1" are handled. Any other
        // value leaves the container background and tv_state unchanged on this holder.
        holder.setTextColor(R.id.tv_home_name, Color.parseColor("#333333"))
        holder.setTextColor(R.id.tv_guest_name, Color.parseColor("#333333"))
        // Matching is exact string equality: "0" is draw in #659FE5, "1" win in #EC0808, "-1" loss
        // in #3AA853; each case uses its color for both the name tint and the container
        // background.
        when(item.rangqiu_win){
            "0" -> {//让球平局
                // Any teamID that does not equal h_teamid, whatever it is, tints the guest name.
                when(teamID){
                    item.h_teamid -> {
                        holder.setTextColor(R.id.tv_home_name, Color.parseColor("#659FE5"))
                    }
                    else -> {
                        holder.setTextColor(R.id.tv_guest_name, Color.parseColor("#659FE5"))
                    }
                }

                holder.getView<LinearLayout>(R.id.ll_container).background =  drawnBackground
                holder.setText(R.id.tv_state, "平")
            }
            "1" -> {//胜
                when(teamID){
                    item.h_teamid -> {
                        holder.setTextColor(R.id.tv_home_name, Color.parseColor("#EC0808"))
                    }
                    else -> {
                        holder.setTextColor(R.id.tv_guest_name, Color.parseColor("#EC0808"))
                    }
                }
                holder.getView<LinearLayout>(R.id.ll_container).background = winBackground
                holder.setText(R.id.tv_state, "胜")
            }
            "-1" -> {//负
                when(teamID){
                    item.h_teamid -> {
                        holder.setTextColor(R.id.tv_home_name, Color.parseColor("#3AA853"))
                    }
                    else -> {
                        holder.setTextColor(R.id.tv_guest_name, Color.parseColor("#3AA853"))
                    }
                }
                holder.getView<LinearLayout>(R.id.ll_container).background = lossBackground
                holder.setText(R.id.tv_state, "负")
            }
        }
    }
}
