/*
 * Binds emoji grid cells with an image and remark text.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.model.EmojiBean

/**
 * 表情包适配器
 */
class EmojiAdapter(val textColor: Int? = null) :
    BaseQuickAdapter<EmojiBean, BaseViewHolder>(R.layout.live_item_emoji) {

    override fun convert(holder: BaseViewHolder, item: EmojiBean) {
        holder.apply {
            getView<SimpleDraweeView>(R.id.rt_emoji).setImageURI(item.imageUrl)
            setText(R.id.tv_name, item.remark)
            // A null textColor keeps the layout's own color. A given color is applied on every
            // bind.
            textColor?.let { setTextColor(R.id.tv_name, it) }
        }
    }
}
