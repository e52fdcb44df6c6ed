/*
 * Binds category beans to item_category rows, showing each name in tv_category and marking that
 * view selected when its row position equals selectedPosition.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.model.GetCategoryResult

class CategoryAdapter(data: List<GetCategoryResult.CategoryBean>?)
    : BaseQuickAdapter<GetCategoryResult.CategoryBean, BaseViewHolder>(R.layout.item_category, data?.toMutableList()) {

    /**
     * Starts at -1, so no row is selected at first. Setting it does not redraw any rows, so
     * callers must notify the adapter themselves.
     */
    var selectedPosition = -1

    override fun convert(holder: BaseViewHolder, item: GetCategoryResult.CategoryBean) {
        val rd = item

        val v = holder?.getView<TextView>(R.id.tv_category)
        v?.text = rd.name
        v?.isSelected = holder?.adapterPosition == selectedPosition

    }
}
