/*
 * Binds one European odds row per OddsEuro: opening and current home, draw and away values plus
 * the company name. Each bind first restores the current-value TextViews to their saved original
 * color, then recolors each one whose opening and current values differ; the constructor flags and
 * maskCompanyName decide visibility and name masking.
 */
package app.competition.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.OddsEuro

/**
 * showPing shows or hides the draw block; hideExtra hides iv_arrow and also turns off company name
 * masking.
 */
class EuroOddsAdapter(val showPing: Boolean = true,val hideExtra:Boolean = false) :
    BaseQuickAdapter<OddsEuro, BaseViewHolder>(R.layout.item_data_euro) {
    /**
     * Read on every bind: when true and hideExtra is false, names are cut to their first half plus
     * an asterisk.
     */
    var maskCompanyName:Boolean = false

    fun applyTrendColor(textView: TextView, current: String, next: String) {
        if (current.isNotEmpty() && next.isNotEmpty() && current!=next) {
            try {
                if (current.toDouble() > next.toDouble()) {
                    textView.setTextColor(Color.parseColor("#19A829"))
                } else {
                    textView.setTextColor(Color.parseColor("#EE0010"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The view's own id is the tag key. The first call saves the view's current colors and later
     * calls restore them, so a recycled row does not keep a previous row's trend color.
     */
    private fun resetTrendColor(textView: TextView) {
        val original = textView.getTag(textView.id) as? ColorStateList
        if (original == null) {
            textView.setTag(textView.id, textView.textColors)
        } else {
            textView.setTextColor(original)
        }
    }

    override fun convert(holder: BaseViewHolder, item: OddsEuro) {
        holder.setGone(R.id.v_data_view,holder.layoutPosition==0)
        holder.setText(R.id.tv_home_chu, item.home_chu)
        holder.setText(R.id.tv_home_ji, item.home_ji)
        var companyName: String?
        if(maskCompanyName && !hideExtra){
            companyName = item.company_name ?: ""
            if (companyName.isNotBlank()) {
                // Example: "abcdef" has length 6, half 3, and becomes "abc*"; a one-character name
                // becomes just "*".
                val half = companyName.length / 2
                val builder = StringBuilder(companyName)
                builder.replace(half, companyName.length, "*")
                companyName = builder.toString()
            }
        } else {
            companyName = item.company_name
        }
        holder.setText(R.id.tv_com, companyName)
        holder.setText(R.id.tv_guest_chu, item.away_chu)
        holder.setText(R.id.tv_guest_ji, item.away_ji)
        holder.setText(R.id.tv_ping_chu, item.ping_chu)
        holder.setText(R.id.tv_ping_ji, item.ping_ji)
        holder.setGone(R.id.iv_arrow,hideExtra)
        // Must run before the applyTrendColor calls below, which only change the color when values
        // differ, so unchanged values show the saved original.
        resetTrendColor(holder.getView(R.id.tv_guest_ji))
        resetTrendColor(holder.getView(R.id.tv_home_ji))
        resetTrendColor(holder.getView(R.id.tv_ping_ji))


        item.away_ji?.let {
            applyTrendColor(
                holder.getView(R.id.tv_guest_ji),
                item.away_chu, it
            )
        }

        // Home compares home_chu with home_ji and colors tv_home_ji; the away block above does the
        // same with away_chu, away_ji and tv_guest_ji.
        item.home_chu?.let {
            applyTrendColor(
                holder.getView(R.id.tv_home_ji),
                it, item.home_ji
            )
        }

        when {
            showPing -> {
                holder.setVisible(R.id.ll_ping_container,true)
                if (item.ping_chu != null && item.ping_ji != null) {
                    applyTrendColor(
                        holder.getView(R.id.tv_ping_ji),
                        item.ping_chu!!, item.ping_ji!!
                    )
                }
            }
            else -> {
                holder.setGone(R.id.ll_ping_container,true)
            }
        }
    }
}
