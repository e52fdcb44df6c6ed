/*
 * Binds each AnchorDynamicDetailBean to one list row: avatar, formatted creation time, nickname,
 * room id, title, content, and an optional cover image. The cover block is shown only when the
 * bean has at least one image, and the first image is loaded with Glide. The cover's original
 * layout height is read once, on the first bind, and reused later. Because rows are recycled, a
 * single-image row can then restore the height that a multi-image row changed to 180dp.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.model.AnchorDynamicDetailBean
import common.util.DensityUtils
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Date

class AnchorDynamicAdapter : BaseQuickAdapter<AnchorDynamicDetailBean, BaseViewHolder>(R.layout.adapter_anchor_dynamic_list) {

    /**
     * Formats as month-day hour:minute in the device's default locale and time zone.
     */
    val dateFormat = SimpleDateFormat("MM-dd HH:mm")

    private var coverHeight: Int? = null

    override fun convert(holder: BaseViewHolder, item: AnchorDynamicDetailBean) {
        holder.getView<SimpleDraweeView>(R.id.iv_anchor_avatar).setImageURI(item.avatar)
        // createdTime is in seconds, so it is multiplied by 1000 for Date; for example 1700000000
        // becomes 1700000000000 ms. A null createdTime throws here.
        holder.setText(R.id.tv_anchor_date, dateFormat.format(Date(item.createdTime!! * 1000)))
        holder.setText(R.id.tv_anchor_name, item.nickName)
        holder.setText(R.id.tv_room_id, item.roomId.toString())
        holder.setText(R.id.tv_dynamic_title, item.title)
        holder.setText(R.id.tv_dynamic_content, item.content)
        holder.setText(R.id.tv_dynamic_content, item.content)
        holder.setText(R.id.tv_dynamic_content, item.content)

        val iv: ImageView = holder.getView(R.id.iv_dynamic_cover)
        val imagesOrInfos = item.imagesOrInfos
        if (imagesOrInfos != null && imagesOrInfos.isNotEmpty()) {
            holder.setGone(R.id.fl_dynamic_cover, false)
            val layoutParams = iv.layoutParams
            // Captured only once, from the first view bound, so later binds cannot overwrite it
            // with the 180dp value.
            if (coverHeight == null) coverHeight = layoutParams.height
            // Two or more images give a fixed 180dp height; exactly one image uses the cached
            // layout height.
            layoutParams.height = if (imagesOrInfos.size > 1) DensityUtils.dp2px(context, 180.0) else coverHeight!!
            iv.layoutParams = layoutParams
            // The first element is cast to String, and an element of any other type throws
            // ClassCastException.
            Glide.with(context).load(imagesOrInfos[0] as String).placeholder(R.drawable.h_load_bg).into(iv)
            holder.setText(R.id.tv_dynamic_image_size, "${imagesOrInfos.size}张图片")
            // The count label is hidden for a single image; with 3 images it reads "3张图片".
            holder.setGone(R.id.tv_dynamic_image_size, imagesOrInfos.size == 1)
        } else {
            holder.setGone(R.id.fl_dynamic_cover, true)
        }
    }
}
