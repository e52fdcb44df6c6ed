/*
 * Binds the label, value and sub-value of each Item into three TextViews per row.
 */
package app.live.adapter

import com.evrobex.mitebex.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LabelAdapter(data: MutableList<Item>?) :
    BaseQuickAdapter<LabelAdapter.Item, BaseViewHolder>(R.layout.label_item, data) {

    override fun convert(holder: BaseViewHolder, item: Item) {
        with(holder) {
            setText(R.id.tv_label, item.label)
            setText(R.id.tv_content, item.value)
            setText(R.id.tv_sub_content, item.subValue)
        }
    }

    /**
     * All three fields are nullable. A null field leaves its TextView empty.
     */
    data class Item(
        var label: String? = null,
        var value: String? = null,
        val subValue: String? = null
    )
}
