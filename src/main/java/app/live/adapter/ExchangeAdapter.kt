/*
 * Binds exchange store rows with icon, name, quantity and diamond price.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.model.ExchangeManagerBean

/**
 * 兑换商城
 */
class ExchangeAdapter : BaseQuickAdapter<ExchangeManagerBean, BaseViewHolder>(R.layout.live_item_exchange) {

    override fun convert(holder: BaseViewHolder, item: ExchangeManagerBean) {
        holder.getView<SimpleDraweeView>(R.id.rt_icon).setImageURI(item.img)
        holder.setText(R.id.tv_name, item.name)
        // A null amount is shown as 1, after the number label and a space.
        holder.setText(R.id.tv_count, context.resources.getString(R.string.number) + " " + (item.amount ?: 1))
        // The price comes first, then a space and the diamond label.
        holder.setText(R.id.tv_price, item.price.toString() + " " + context.resources.getString(R.string.text_diamond))

    }
}
