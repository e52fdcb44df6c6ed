/*
 * Shows each CircleTopicBean as a row with its name and a check box that mirrors the bean's
 * isSelect flag.
 */
package app.live.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.CircleTopicBean

class CircleTopicAdapter : BaseQuickAdapter<CircleTopicBean, BaseViewHolder>(R.layout.item_circle_topic_list) {
    override fun convert(holder: BaseViewHolder, item: CircleTopicBean) {
        holder.setText(R.id.name_text, item.name)
        // Selection is read from the bean on every bind, so a changed isSelect shows only once the
        // row is rebound.
        holder.getView<ImageView>(R.id.check_box).isSelected = item.isSelect
    }
}
