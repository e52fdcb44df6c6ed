/*
 * Binds daily reward tasks: the description, the amount with a "+" prefix, and either a "today"
 * label for the selected day or a reward image picked by day number. The two branches toggle the
 * same two views in opposite directions, so exactly one of the label and the image is visible on
 * each row.
 */
package app.live.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.RewardBean

class RewardAdapter : BaseQuickAdapter<RewardBean, BaseViewHolder>(R.layout.item_reward_task) {

    override fun convert(holder: BaseViewHolder, item: RewardBean) {
        holder.setText(R.id.tv_description, item.description)
        holder.setText(R.id.tv_amount, "+" + item.amount)
        if (item.isSelected) {
            holder.setGone(R.id.tv_today, false)
            holder.setGone(R.id.iv_reward, true)
        } else {
            holder.setGone(R.id.tv_today, true)
            holder.setGone(R.id.iv_reward, false)

            // Days 1 and 2 share bg_reward_1, and days 6 and 7 share bg_reward_6. Any other day,
            // such as 0 or 8, gets bg_reward_2.
            val imageResource = when (item.day) {
                1, 2 -> {
                    R.drawable.bg_reward_1
                }
                3 -> {
                    R.drawable.bg_reward_3
                }
                4 -> {
                    R.drawable.bg_reward_4
                }
                5 -> {
                    R.drawable.bg_reward_5
                }
                6, 7 -> {
                    R.drawable.bg_reward_6
                }
                else -> {
                    R.drawable.bg_reward_2
                }
            }
            holder.setImageResource(R.id.iv_reward, imageResource)
        }
    }
}
