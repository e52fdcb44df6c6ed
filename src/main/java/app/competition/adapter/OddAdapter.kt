/*
 * Binds odds change rows: home, handicap and away values with the change time. Each row but the
 * last compares its values with the next entry in data and colors them by direction; rows
 * alternate white and bg_primary backgrounds.
 */
package app.competition.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.Odd
import java.util.regex.Pattern

class OddAdapter : BaseQuickAdapter<Odd, BaseViewHolder>(R.layout.item_data_asian) {

    /**
     * Both strings must be a plain signed decimal such as "-0.25" or "+1"; anything else, such as
     * "0.5/1", gives #333333. Example: current 0.90, next 0.85 gives red #EE0010; 0.85 then 0.90
     * gives green #189726; equal values give #333333.
     */
    fun applyTrendColor(textView: TextView, current: String, next: String) {
        if (current.isNotEmpty() && Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$").matcher(current).matches()
            && next.isNotEmpty() && Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$").matcher(next).matches()
        ) {
            when {
                current.toDouble() > next.toDouble() -> {
                    textView.setTextColor(Color.parseColor("#EE0010"))
                }
                current.toDouble() < next.toDouble() -> {
                    textView.setTextColor(Color.parseColor("#189726"))
                }
                else -> {
                    textView.setTextColor(Color.parseColor("#333333"))
                }
            }
        } else {
            textView.setTextColor(Color.parseColor("#333333"))
        }
    }

    override fun convert(holder: BaseViewHolder, item: Odd) {
        holder.setText(R.id.tv_home, item.home)
        holder.setText(R.id.tv_handcp, item.handcp)
        holder.setText(R.id.tv_guest, item.away)
        holder.setText(R.id.tv_time, item.change_time)

        when {
            // The background is set on every bind, so a recycled row takes the color of its new
            // position.
            holder.layoutPosition % 2 == 0 -> {
                holder.setBackgroundColor(R.id.ll_oddsItem, Color.WHITE)
            }
            else -> holder.setBackgroundColor(R.id.ll_oddsItem, context.resources.getColor(R.color.bg_primary))
        }

        // Every row but the last compares itself with the entry right after it in data; a null on
        // either side falls back to #333333.
        if (holder.layoutPosition < data.size - 1) {
            val odds1 = data[holder.adapterPosition]
            val odds2 = data[holder.adapterPosition+1]
            if (odds1.home != null && odds2.home != null) {
                applyTrendColor(holder.getView(R.id.tv_home), odds1.home!!, odds2.home!!)
            } else {
                holder.setTextColor(R.id.tv_home, Color.parseColor("#333333"))
            }
            if (odds1.handcp != null && odds2.handcp != null) {
                applyTrendColor(holder.getView(R.id.tv_handcp), odds1.handcp!!, odds2.handcp!!)
            } else {
                holder.setTextColor(R.id.tv_handcp, Color.parseColor("#333333"))
            }
            if (odds1.away != null && odds2.away != null) {
                applyTrendColor(holder.getView(R.id.tv_guest), odds1.away!!, odds2.away!!)
            } else {
                holder.setTextColor(R.id.tv_guest, Color.parseColor("#333333"))
            }
        } else {
            // The last row has nothing to compare with and shows all three values in black.
            holder.setTextColor(R.id.tv_home, Color.BLACK)
            holder.setTextColor(R.id.tv_handcp, Color.BLACK)
            holder.setTextColor(R.id.tv_guest, Color.BLACK)
        }
    }
}
