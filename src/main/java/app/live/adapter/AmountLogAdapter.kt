/*
 * Binds account amount-log rows into a list, picking a layout per row from its itemType, outgoing
 * or incoming. convert fills the type name and time for every row and signs the amount. Only
 * outgoing rows also show the remark.
 */
package app.live.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AmountLogListBean

class AmountLogAdapter : BaseMultiItemQuickAdapter<AmountLogAdapter.AmountLogItem, BaseViewHolder>() {

    init {
        addItemType(AmountLogItem.Log_Out, R.layout.item_amount_details_list_out)
        addItemType(AmountLogItem.Log_In, R.layout.item_amount_details_list_in)
    }

    override fun convert(holder: BaseViewHolder, item: AmountLogItem) {
        if (item.itemType == AmountLogItem.Log_Out) {
            holder.setText(R.id.tv_name, item.logBean?.remark)
            // A null logBean or userAmount yields the text "-null", because Kotlin string
            // concatenation renders null as "null". The incoming branch behaves the same with "+".
            val amount = "-" + item.logBean?.userAmount
            holder.setText(R.id.tv_money, amount)
        } else {
            val amount = "+" + item.logBean?.userAmount
            holder.setText(R.id.tv_money, amount)
        }
        holder.setText(R.id.tv_type, item.logBean?.orderTypeName)
        holder.setText(R.id.tv_time, item.logBean?.createdTime)
    }

    /**
     * itemType is fixed at construction and selects the layout registered in the adapter's init.
     * logBean is assigned afterwards and may stay null.
     */
    class AmountLogItem(override val itemType: Int) : MultiItemEntity {
        var logBean: AmountLogListBean.Log? = null

        companion object {
            const val Log_Out = 1
            const val Log_In = 2
        }
    }
}
