/*
 * Shows gift beans in item_gift rows and tracks one selected position. setList keeps that position
 * inside the new list, getSelectedItem reads the bean at that position, and convert marks the
 * matching row's layout as selected.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.model.GiftBean

class GiftAdapter(data: MutableList<GiftBean>?) : BaseQuickAdapter<GiftBean, BaseViewHolder>(R.layout.item_gift, data) {
    /**
     * 选中的position
     */
    var selectedPosition = 0

    override fun setList(data: Collection<GiftBean>?) {
        //当数据更新的时候 如果数据长度大于0 且 当前选中的position>= 新数据的长度时  选中最后一位
        if (!data.isNullOrEmpty() && data.size <= selectedPosition) {
            selectedPosition = data.size -1
        }
        super.setList(data)
    }

    fun getSelectedItem(): GiftBean? {
        // Returns null when the position lies past the end, for example after an empty list was
        // set.
        if (data.size > selectedPosition) {
            return data[selectedPosition]
        }
        return null
    }

    override fun convert(holder: BaseViewHolder, item: GiftBean) {
        val rd = item
        holder.getView<View>(R.id.layout_gift).isSelected = holder.adapterPosition == selectedPosition
        holder.getView<SimpleDraweeView>(R.id.iv_gift).setImageURI(rd.staticImg)
        holder.setText(R.id.tv_gift_name, rd.name)
        holder.setText(R.id.tv_money, rd.price?.toString())
    }
}
