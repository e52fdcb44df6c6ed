/*
 * Binds European odds change rows into the item_data_asian layout, reusing tv_handcp for the draw
 * value and hiding it when hidePing is true. Each row but the last compares home, draw and away
 * with the next entry in data and colors them; the last row is all #333333.
 */
package app.competition.adapter

import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.OddEuro
import java.util.regex.Pattern

class OddEuroAdapter(private var hidePing: Boolean) :
    BaseQuickAdapter<OddEuro, BaseViewHolder>(R.layout.item_data_asian) {
    /**
     * Same numeric check as the pattern, but with no equal branch: current above next is red
     * #EE0010, anything else, including equal values, is green #189726; a non-numeric or empty
     * string gives #333333.
     */
    fun applyTrendColor(textView: TextView, current: String, next: String) {
        if (current.isNotEmpty() && Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$").matcher(current).matches()
            && next.isNotEmpty() && Pattern.compile("^(\\-|\\+)?\\d+(\\.\\d+)?$").matcher(next).matches()
        ) {
            if (current.toDouble() > next.toDouble()) {
                textView.setTextColor(Color.parseColor("#EE0010"))
            } else {
                textView.setTextColor(Color.parseColor("#189726"))
            }
        } else {
            textView.setTextColor(Color.parseColor("#333333"))
        }
    }

    override fun convert(holder: BaseViewHolder, item: OddEuro) {
        holder.setText(R.id.tv_home, item.home)
        holder.setText(R.id.tv_handcp, item.ping)
        holder.setText(R.id.tv_guest, item.away)
        holder.setText(R.id.tv_time, item.change_time)
        holder.setGone(R.id.tv_handcp, hidePing)

        when {
            // Even layout positions are white, odd ones bg_primary, reset on every bind.
            holder.layoutPosition % 2 == 0 -> {
                holder.setBackgroundColor(R.id.ll_oddsItem, Color.WHITE)
            }
            else -> holder.setBackgroundColor(R.id.ll_oddsItem, context.resources.getColor(R.color.bg_primary))
        }

        if (holder.layoutPosition < data.size - 1) {
            val odds1 = data[holder.adapterPosition]
            val odds2 = data[holder.adapterPosition + 1]
            if (odds1.home != null && odds2.home != null) {
                applyTrendColor(holder.getView(R.id.tv_home), odds1.home!!, odds2.home!!)
            } else {
                holder.setTextColor(R.id.tv_home, Color.parseColor("#333333"))
            }
            // A null ping becomes "", which fails the empty check and gives #333333, so no
            // separate null branch is needed.
            applyTrendColor(
                holder.getView(R.id.tv_handcp),
                odds1.ping ?: "",
                odds2.ping ?: ""
            )
            if (odds1.away != null && odds2.away != null) {
                applyTrendColor(holder.getView(R.id.tv_guest), odds1.away!!, odds2.away!!)
            } else {
                holder.setTextColor(R.id.tv_guest, Color.parseColor("#333333"))
            }
        } else {
            holder.getView<TextView>(R.id.tv_home)
                .setTextColor(Color.parseColor("#333333"))
            holder.getView<TextView>(R.id.tv_handcp)
                .setTextColor(Color.parseColor("#333333"))
            holder.getView<TextView>(R.id.tv_guest)
                .setTextColor(Color.parseColor("#333333"))
        }
    }
}
