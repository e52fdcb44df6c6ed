/*
 * Binds prop list rows with icon, name, owned count and price. view_bg is registered for child
 * clicks, so a tap on it reaches the adapter's child-click listener.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.model.PrizesBean

/**
 * 道具列表
 */
class PrizeAdapter : BaseQuickAdapter<PrizesBean, BaseViewHolder>(R.layout.live_item_prize) {

    init {
        addChildClickViewIds(R.id.view_bg)
    }

    override fun convert(holder: BaseViewHolder, item: PrizesBean) {
        holder.getView<SimpleDraweeView>(R.id.rt_icon).setImageURI(item.img)
        holder.setText(R.id.tv_name, item.name)
        // The count follows the label string with no separator.
        holder.setText(R.id.tv_count, context.resources.getString(R.string.has_number) + item.count)
        holder.setText(R.id.btn_price, item.price.toString())
    }
}
