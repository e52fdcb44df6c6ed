/*
 * Fills the course_live_item layout for each CourseLiveBean row with the same field binding as the
 * sibling adapter, but it uses a narrower set of in-progress states and a different pair of
 * placeholder states. convert takes each row through three stages in order: a state switch that
 * sets every indicator, a block for -14 and -10 that shows dashes for scores, and a final access
 * gate that can hide the record and session badges. Each stage overrides the one before. The state
 * text must parse as an integer.
 */
package app.course.league

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.CourseLiveBean
import app.live.util.KeyAccessChecker

class CourseLiveItemVariantAdapter : BaseQuickAdapter<CourseLiveBean, BaseViewHolder>(R.layout.course_live_item){

    override fun convert(holder: BaseViewHolder, item: CourseLiveBean) {

        // Hides the same two sections on every row.
        holder.setGone(R.id.relative4, true)
        holder.setGone(R.id.ll_live_state, true)
        // A time shorter than five characters makes substring throw; a longer one is split at
        // index 5 between tv_time_ll and tv_time.
        holder.setText(R.id.tv_time_ll, item.time.substring(5))
        holder.setText(R.id.tv_time, item.time.substring(0, 5))
        holder.setText(R.id.tv_home_name, item.homeName)
        holder.setText(R.id.tv_visiting_team_name, item.awayName)
        holder.setText(R.id.tv_home_score, item.homeScore)
        holder.setText(R.id.tv_visiting_team_score, item.awayScore)
        holder.setText(R.id.tv_state, item.stateText)

        holder.getView<SimpleDraweeView>(R.id.img_home).setImageURI(item.homeLogo)
        holder.getView<SimpleDraweeView>(R.id.img_guest).setImageURI(item.awayLogo)
        // Set before the switch; whether the avatar is visible is decided per state.
        holder.getView<SimpleDraweeView>(R.id.iv_icon).setImageURI(item.anchorMsg?.user_img)
        // toInt throws if state is not an integer string.
        when (item.state.toInt()) {
            0 -> {
                holder.setVisible(R.id.iv_icon, !item.anchorMsg?.user_img.isNullOrEmpty())
                holder.setVisible(R.id.iv_animation, false)
                holder.setVisible(R.id.iv_live_anim, true)
                holder.setVisible(R.id.tv_state, true)
                holder.setVisible(R.id.tv_is_record, false)
                holder.setVisible(R.id.tv_refund_order, false)
                holder.setVisible(R.id.tv_home_score, false)
                holder.setVisible(R.id.tv_visiting_team_score, false)
            }

            // Only 1 to 5 count as in progress here, so 6, 7 and 50 fall to the finished branch;
            // the avatar is shown even when user_img is empty.
            1, 2, 3, 4, 5 -> {
                holder.setVisible(R.id.iv_icon, true)
                holder.setVisible(R.id.iv_animation, true)
                holder.setVisible(R.id.iv_live_anim, false)
                holder.setVisible(R.id.tv_state, true)
                holder.setVisible(R.id.tv_is_record, false)
                holder.setVisible(R.id.tv_refund_order, false)
                holder.setVisible(R.id.tv_home_score, true)
                holder.setVisible(R.id.tv_visiting_team_score, true)
            }
            else ->{
                // Finished rows show badges from showVideo and showSession, and tv_state appears
                // only if the session badge does not.
                holder.setVisible(R.id.iv_icon, false)
                holder.setVisible(R.id.iv_animation, false)
                holder.setVisible(R.id.iv_live_anim, false)
                holder.setVisible(R.id.tv_is_record, item.showVideo == "1")
                holder.setVisible(R.id.tv_refund_order, item.showSession == "1")
                holder.setVisible(R.id.tv_home_score, true)
                holder.setVisible(R.id.tv_visiting_team_score, true)
                // Uses a fixed label when stateText is empty.
                holder.setText(R.id.tv_state, item.stateText.ifEmpty { "已结束" })
                holder.setVisible(R.id.tv_state, item.showSession != "1")
            }
        }

        // -14 and -10 first take the finished branch, so this block must follow the switch to
        // clear their badges and put dashes in place of the scores.
        if (item.state.toInt() == -14 || item.state.toInt() == -10) {
            holder.setVisible(R.id.iv_icon, false)
            holder.setVisible(R.id.iv_animation, false)
            holder.setVisible(R.id.iv_live_anim, false)
            holder.setVisible(R.id.tv_state, true)
            holder.setVisible(R.id.tv_is_record, false)
            holder.setVisible(R.id.tv_refund_order, false)
            holder.setVisible(R.id.tv_home_score, true)
            holder.setVisible(R.id.tv_visiting_team_score, true)
            holder.setText(R.id.tv_home_score, "-")
            holder.setText(R.id.tv_visiting_team_score, "-")
        }

        // Applied last so the access check overrides both badge settings for every state.
        if(!KeyAccessChecker.isAllowedCode6001()){
            holder.setVisible(R.id.tv_is_record, false)
            holder.setVisible(R.id.tv_refund_order, false)
        }
    }
}
