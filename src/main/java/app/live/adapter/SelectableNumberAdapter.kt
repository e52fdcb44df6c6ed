/*
 * Shows integers as selectable cells. A cell is marked selected when its layout position equals
 * selectedPosition.
 */
package app.live.adapter

import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R

class SelectableNumberAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_selectable_number) {

    /**
     * -1 means nothing is selected. Changing this value does not redraw rows by itself; they pick
     * it up on their next bind.
     */
    var selectedPosition = -1

    override fun convert(holder: BaseViewHolder, number: Int) {
        holder.setText(R.id.tv_number, number.toString())
        val itemRoot:RelativeLayout = holder.getView(R.id.item_root_layout)
        itemRoot.isSelected = (selectedPosition == holder.layoutPosition)
    }
}
