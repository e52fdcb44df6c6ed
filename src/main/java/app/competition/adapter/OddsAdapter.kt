/*
 * Binds one odds row per company: the company name, masked when hideCompanyName is set, then three
 * _chu values and three _ji values. Each _ji view is first reset to its original colour, so a
 * recycled row drops any colour it had for earlier data. Then setOddsColor may recolour it when
 * both values of its pair are non-null.
 */
package app.competition.adapter

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.OddsArray

class OddsAdapter : BaseQuickAdapter<OddsArray, BaseViewHolder>(R.layout.item_odds, ) {
    var hideCompanyName = false
    override fun convert(holder: BaseViewHolder, item: OddsArray) {
        var text: String?
        if(!hideCompanyName){
            text = item.company_name
        }  else {
            // keep the first half of the name and mask the rest
            text = item.company_name ?: ""
            if(text.isNotBlank()){
                // Keeps the first length/2 characters and puts one asterisk in place of the rest:
                // "ABCDEFG" gives s = 3 and "ABC*", and a one-character name becomes "*". A null
                // name shows as empty, and a blank one is left unchanged.
                val s: Int = text.length / 2
                val builder = StringBuilder(text)
                builder.replace(s, text.length, "*")
                text =  builder.toString()
            }
        }
        holder.setText(R.id.tv_odds_company_name, text)
        holder.setText(R.id.tv_chu_home_odds, item.home_chu)
        holder.setText(R.id.tv_chu_ying_even, item.handcp_chu)
        holder.setText(R.id.tv_chu_away_odds, item.away_chu)
        holder.setText(R.id.tv_home_odds, item.home_ji)
        holder.setText(R.id.tv_ying_even, item.handcp_ji)
        holder.setText(R.id.tv_away_odds, item.away_ji)
        resetOddsColor(holder.getView<TextView>(R.id.tv_home_odds))
        resetOddsColor(holder.getView<TextView>(R.id.tv_ying_even))
        resetOddsColor(holder.getView<TextView>(R.id.tv_away_odds))
        item.home_ji?.let { home_ji ->
            item.home_chu?.let { home_chu ->
                setOddsColor(holder.getView<TextView>(R.id.tv_home_odds), home_ji, home_chu)
            }
        }
        item.handcp_ji?.let { ying_even ->
            item.handcp_chu?.let { chu_ying_even ->
                setOddsColor(holder.getView<TextView>(R.id.tv_ying_even), ying_even, chu_ying_even)
            }
        }
        item.away_ji?.let { away_odds ->
            item.away_chu?.let { chu_away_odds ->
                setOddsColor(holder.getView<TextView>(R.id.tv_away_odds), away_odds, chu_away_odds)
            }
        }
    }

    private fun resetOddsColor(view: TextView) {
        // On the first call the view's own text colours are stored in its tag, and later calls
        // read them back, so the default survives setOddsColor overwriting it.
        val default = view.tag as? ColorStateList ?: view.textColors.also { view.tag = it }
        view.setTextColor(default)
    }

    fun setOddsColor(view: TextView, odds: String, odds_chu: String) {
        if(odds != odds_chu){
            try {
                if(odds.toDouble() > odds_chu.toDouble()){
                    view.setTextColor(Color.parseColor("#EE0010"))
                } else {
                    view.setTextColor(Color.parseColor("#19A829"))
                }
            }catch (e : Exception){
                e.printStackTrace()
            }
        }
    }
}
