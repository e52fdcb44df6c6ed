/*
 * Shows each string as an image URL loaded into a Fresco view in an item_string_image row; the
 * constructor passes no initial list.
 */
package app.live.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R

class StringImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.item_string_image
) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<SimpleDraweeView>(R.id.image_view).setImageURI(item)
    }
}
