/*
 * Loads each ImageInfo's URL into a Fresco view and sizes the view with a ConstraintLayout
 * dimension ratio built from the image's width and height, so each row keeps the picture's aspect
 * ratio at any column width.
 */
package app.live.adapter

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ImageInfo

class ImageRatioAdapter : BaseQuickAdapter<ImageInfo, BaseViewHolder>(
    R.layout.item_image_ratio
) {
    override fun convert(holder: BaseViewHolder, item: ImageInfo) {
        val imageView = holder.getView<SimpleDraweeView>(R.id.image_view)
        imageView.setImageURI(item.imgUrl)

        val layoutParams = imageView.layoutParams
        // If the view's params are not ConstraintLayout params, new MATCH_PARENT by WRAP_CONTENT
        // params replace them so that a ratio can be set.
        val realLayoutParams = if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams
        } else {
            ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // A missing or non-positive size falls back to 500, so width 800 with a null height gives
        // 800:500, and two missing sizes give a square 500:500.
        val width = if (null != item.width && item.width!! > 0) {
            item.width!!
        } else {
            500
        }

        val height = if (null != item.height && item.height!! > 0) {
            item.height!!
        } else {
            500
        }

        realLayoutParams.dimensionRatio = "${width}:${height}"

        // Assigning the params again makes the view pick up the new ratio on its next layout.
        imageView.layoutParams = realLayoutParams
    }
}
