/*
 * Binds feed posts: time, title, content, reply count, a cover from the first image with a count
 * badge, and a tag text chosen by viewCategory. The cover's layout height is cached from the first
 * image row bound, so a recycled cover resized to 180dp can be set back. For visiable items, a
 * check is posted after layout that shows a shadow while the content is ellipsized.
 */
package app.live.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.DynamicItemBean
import com.bumptech.glide.Glide
import net.lucode.hackware.magicindicator.buildins.UIUtil
import java.text.SimpleDateFormat
import java.util.Date

class DynamicItemAdapter : BaseQuickAdapter<DynamicItemBean, BaseViewHolder>(R.layout.item_dynamic) {

    private val dateFormat: SimpleDateFormat = SimpleDateFormat("MM-dd HH:mm")

    /**
     * Taken once, from the first bound cover's layoutParams before any resizing, and null until
     * then.
     */
    private var coverHeight: Int? = null

    override fun convert(holder: BaseViewHolder, item: DynamicItemBean) {
        holder.setText(R.id.tv_time, dateFormat.format(Date(1000L * item.createdTime)))
        holder.setText(R.id.tv_title, item.title)
        holder.setText(R.id.tv_content, item.content)
        // A null or empty replyCount shows "0".
        val replyCount = item.replyCount ?: ""
        holder.setText(R.id.tv_reply_count, if (replyCount.isEmpty()) "0" else replyCount)
        val imagesOrInfos = item.imagesOrInfos
        // A null or empty image list hides the whole image block.
        if (imagesOrInfos?.isNotEmpty() == true) {
            holder.setGone(R.id.cl_original_image, false)
            val ivOriginalImage = holder.getView<ImageView>(R.id.iv_original_image)
            // Multi-image items get 180dp; a single image gets the layout's height back.
            val layoutParams = ivOriginalImage.layoutParams
            if (coverHeight == null) coverHeight = layoutParams.height
            // For example, 3 images give a 180dp height and the badge "3张图片". A single image gets
            // the cached height, and its badge is hidden.
            layoutParams.height = if (imagesOrInfos.size > 1) UIUtil.dip2px(context, 180.0) else coverHeight!!
            ivOriginalImage.layoutParams = layoutParams
            Glide.with(context)
                .load(imagesOrInfos[0])
                .placeholder(R.drawable.bg_image)
                .into(ivOriginalImage)
            holder.setGone(R.id.tv_original_image_count, imagesOrInfos.size == 1)
            holder.setText(R.id.tv_original_image_count, imagesOrInfos.size.toString() + "张图片")
        } else {
            holder.setGone(R.id.cl_original_image, true)
        }

        if (item.visiable) {
            val tvContent = holder.getView<TextView>(R.id.tv_content)
            // post waits until the view has been laid out, so tvContent.layout and lineCount
            // reflect the measured text.
            tvContent.post { updateEllipsisVisibility(tvContent, holder) }
        }
        var tagText = ""
        // Any other category leaves the tag empty, which also clears text left on a recycled row.
        when (item.viewCategory) {
            2 -> tagText = "关注解锁情报"
            3 -> tagText = "密钥解锁情报"
            4 -> tagText = "付费解锁情报"
        }
        holder.setText(R.id.tv_tag, tagText)
        // The expand icon is hidden for visiable items and shown for all others.
        holder.setGone(R.id.iv_expand, item.visiable)
    }

    companion object {
        // Shows the shadow only while the last line of the content is ellipsized.
        fun updateEllipsisVisibility(tvContent: TextView, holder: BaseViewHolder) {
            // The ellipsis count of the last line decides the result. A null layout, meaning not
            // yet laid out, counts as 0 and hides the shadow.
            val ellipsisCount =
                tvContent.layout?.getEllipsisCount(tvContent.lineCount - 1) ?: 0

            tvContent.layout?.getEllipsisCount(tvContent.lineCount - 1)
            if (ellipsisCount > 0) {
                holder.setGone(R.id.iv_shadow, false)
            } else {
                holder.setGone(R.id.iv_shadow, true)
            }
        }
    }
}
