/*
 * Renders a company list in which one row, picked by selectedPosition, is highlighted. Every row
 * writes the same name into a full-name view and a short-name view, and convert chooses which of
 * the two is visible from whether the row is the selected one.
 */
package app.competition.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.Company

class CompanyAdapter : BaseQuickAdapter<Company, BaseViewHolder>(R.layout.item_company,) {
    /**
     * Compared with each holder's layoutPosition while binding, so rows only change look when they
     * are rebound after this changes; the default 0 highlights the first row.
     */
    var selectedPosition = 0

    @SuppressLint("ResourceAsColor")
    override fun convert(holder: BaseViewHolder, item: Company) {
        holder.setText(R.id.tv_full_company_name, item.company_name)
        holder.setText(R.id.tv_company_name, item.company_name)
        // Both branches set the same four views, so a recycled row never keeps the highlight it
        // had for an earlier position.
        if (holder.layoutPosition == selectedPosition) {
            holder.setBackgroundColor(R.id.mll_lay, Color.WHITE)
            holder.setGone(R.id.tv_full_company_name, false)
            holder.setGone(R.id.tv_company_name, true)
            holder.setVisible(R.id.tv_company_select, true)
        } else {
            holder.setBackgroundColor(R.id.mll_lay, Color.TRANSPARENT)
            holder.setGone(R.id.tv_full_company_name, true);
            holder.setGone(R.id.tv_company_name, false)
            holder.setVisible(R.id.tv_company_select, false)
        }
    }
}
