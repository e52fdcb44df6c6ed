/*
 * Binds each CourseLiveBean row of a match list to the course_live_item layout: team names,
 * scores, logos, the anchor avatar and a split time text, then picks which indicators show from
 * the numeric state. convert runs once per bound row, and its steps run in a fixed order where
 * later steps win. The state switch sets a baseline, the -5/-4 block puts dashes in place of
 * scores, and the KeyAccessChecker gate hides the record and session badges last. Because rows are
 * recycled, every switch branch sets the same eight views, so no visibility carries over from an
 * earlier item.
 */
package app.course.league

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.CourseLiveBean
import app.live.util.KeyAccessChecker

class CourseLiveItemAdapter : BaseQuickAdapter<CourseLiveBean, BaseViewHolder>(R.layout.course_live_item){

    override fun convert(holder: BaseViewHolder, item: CourseLiveBean) {

        // Both sections are hidden for every row, whatever its state.
        holder.setGone(R.id.relative4, true)
        holder.setGone(R.id.ll_live_state, true)
        // time must be at least five characters long or substring throws; for a twelve-character
        // time, the first five go to tv_time and the last seven to tv_time_ll.
        holder.setText(R.id.tv_time_ll, item.time.substring(5))
        holder.setText(R.id.tv_time, item.time.substring(0, 5))
        holder.setText(R.id.tv_home_name, item.homeName)
        holder.setText(R.id.tv_visiting_team_name,item.awayName)
        holder.setText(R.id.tv_home_score, item.homeScore)
        holder.setText(R.id.tv_visiting_team_score, item.awayScore)
        holder.setText(R.id.tv_state, item.stateText)

        holder.getView<SimpleDraweeView>(R.id.img_home).setImageURI(item.homeLogo)
        holder.getView<SimpleDraweeView>(R.id.img_guest).setImageURI(item.awayLogo)
        // The avatar URI is set even when it is null or empty; the visibility chosen below decides
        // whether it is seen.
        holder.getView<SimpleDraweeView>(R.id.iv_icon).setImageURI(item.anchorMsg?.user_img)
        // state is held as a string and must parse as an integer, otherwise toInt throws before
        // any branch runs.
        when (item.state.toInt()) {
            0 ->{
                holder.setVisible(R.id.iv_icon, !item.anchorMsg?.user_img.isNullOrEmpty())
                holder.setVisible(R.id.iv_animation, false)
                holder.setVisible(R.id.iv_live_anim, true)
                holder.setVisible(R.id.tv_state, true)
                holder.setVisible(R.id.tv_is_record, false)
                holder.setVisible(R.id.tv_refund_order, false)
                holder.setVisible(R.id.tv_home_score, false)
                holder.setVisible(R.id.tv_visiting_team_score, false)
            }
            // 50 and 1 to 7 are treated as in progress: scores and the animation show, the live
            // start animation does not.
            50,1,2,3,4,5,6,7->{
                holder.setVisible(R.id.iv_icon, !item.anchorMsg?.user_img.isNullOrEmpty())
                holder.setVisible(R.id.iv_animation, true)
                holder.setVisible(R.id.iv_live_anim, false)
                holder.setVisible(R.id.tv_state, true)
                holder.setVisible(R.id.tv_is_record, false)
                holder.setVisible(R.id.tv_refund_order, false)
                holder.setVisible(R.id.tv_home_score, true)
                holder.setVisible(R.id.tv_visiting_team_score, true)
            }
            else ->{
                // Any other value, negatives included, is handled as finished: the record badge
                // follows showVideo and the session badge follows showSession.
                holder.setVisible(R.id.iv_icon, false)
                holder.setVisible(R.id.iv_animation, false)
                holder.setVisible(R.id.iv_live_anim, false)
                holder.setVisible(R.id.tv_is_record, item.showVideo == "1")
                holder.setVisible(R.id.tv_refund_order, item.showSession == "1")
                holder.setVisible(R.id.tv_home_score, true)
                holder.setVisible(R.id.tv_visiting_team_score, true)
                // An empty stateText falls back to a fixed label.
                holder.setText(R.id.tv_state, item.stateText.ifEmpty { "已结束" })
                // tv_state shows only when the session badge is not shown.
                holder.setVisible(R.id.tv_state, item.showSession != "1")
            }
        }

        // Runs after the switch, so -5 and -4, which first took the finished branch, lose their
        // badges and show dashes instead of scores.
        if(item.state.toInt() == -5 || item.state.toInt() == -4){
            holder.setVisible(R.id.iv_icon, false)
            holder.setVisible(R.id.iv_animation, false)
            holder.setVisible(R.id.iv_live_anim, false)
            holder.setVisible(R.id.tv_state, true)
            holder.setVisible(R.id.tv_is_record, false)
            holder.setVisible(R.id.tv_refund_order, false)
            holder.setVisible(R.id.tv_home_score, true)
            holder.setVisible(R.id.tv_visiting_team_score, true)
            holder.setText(R.id.tv_home_score,"-")
            holder.setText(R.id.tv_visiting_team_score, "-")
        }

        // Checked last so it overrides every earlier choice: without the 6001 access both badges
        // stay hidden, even for finished rows whose showVideo or showSession is "1".
        if(!KeyAccessChecker.isAllowedCode6001()){
            holder.setVisible(R.id.tv_is_record, false)
            holder.setVisible(R.id.tv_refund_order, false)
        }
    }
}
