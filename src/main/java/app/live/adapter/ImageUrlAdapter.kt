/*
 * Shows each string in the given list as an image URL loaded into a Fresco view, one
 * item_image_url row per entry.
 */
package app.live.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R

class ImageUrlAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_image_url, data) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<SimpleDraweeView>(R.id.image).setImageURI(item)
    }
}
