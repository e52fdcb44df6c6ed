/*
 * Shows source options as a list of names. The constructor normalizes the isSelected flags of the
 * given list, so a non-empty list ends with exactly one selected item. convert reflects that flag
 * in the name's selected state and two side indicators.
 */
package app.live.adapter

import com.evrobex.mitebex.R
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.model.RoomDetailBean

class SourceTypeAdapter(data: MutableList<RoomDetailBean.SourceType>) : BaseQuickAdapter<RoomDetailBean.SourceType, BaseViewHolder>(R.layout.live_item_source, data) {

    /**
     * Example: [null, false, true, true] becomes [false, false, true, false], and [null, null]
     * becomes [true, false].
     */
    init {
        // 只保留第一个选中项，没有选中项时默认选中第一个
        data?.run {
            if (this.isNotEmpty()) {
                var isSelected = false
                this.forEach {
                    if (!isSelected) {
                        if (it.isSelected == null) {
                            it.isSelected = false
                        } else {
                            isSelected = it.isSelected!!
                        }
                    } else {
                        it.isSelected = false
                    }
                }
                if (!isSelected) {
                    this[0].isSelected = true
                }
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: RoomDetailBean.SourceType) {
        holder.setText(R.id.tv_name, item.name)
        // The !! relies on init having replaced every null flag in the constructor list with false
        // or true.
        holder.getView<TextView>(R.id.tv_name).isSelected = item.isSelected!!
        holder.setVisible(R.id.iv_left, item.isSelected!!)
        holder.setVisible(R.id.iv_right, item.isSelected!!)
    }

}
