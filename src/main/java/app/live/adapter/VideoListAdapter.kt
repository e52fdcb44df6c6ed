/*
 * Binds video rows with a cover image and a title. The info line is the click count plus a suffix,
 * followed by the date when gtime is present.
 */
package app.live.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.VideoItemBean
import java.text.SimpleDateFormat

class VideoListAdapter : BaseQuickAdapter<VideoItemBean, BaseViewHolder>(R.layout.item_video) {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    override fun convert(holder: BaseViewHolder, item: VideoItemBean) {
        val imageView = holder.getView<SimpleDraweeView>(R.id.sdv_video_cover)
        imageView.setImageURI(item.suitableImage)
        holder.setText(R.id.tv_video_title, item.title)

        try {
            // gtime is in seconds and multiplied by 1000 before formatting. If anything here
            // throws, the exception is printed and the info text is left as it was.
            val infoSb = StringBuilder(item.click_num.toString() + context.getString(R.string.view_num_postfix))
            if (item.gtime != null) {
                infoSb.append("   " + dateFormat.format(item.gtime * 1000))
            }
            holder.setText(R.id.tv_view_num, infoSb)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
