/*
 * Binds message rows in a list layout: avatar, nickname, a time built from seconds, and the
 * content. The first row shows the iv_top marker and the last row hides its divider. Both depend
 * on layoutPosition at bind time, so neighbouring rows must be bound again after inserts or
 * removals.
 */
package app.live.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AnchorMsgBean
import java.text.SimpleDateFormat
import java.util.Date

class AnchorMessageListAdapter :
    BaseQuickAdapter<AnchorMsgBean, BaseViewHolder>(R.layout.item_anchor_message_list) {

    private val dateFormat: SimpleDateFormat = SimpleDateFormat("MM-dd HH:mm")

    override fun convert(holder: BaseViewHolder, item: AnchorMsgBean) {
        holder.getView<SimpleDraweeView>(R.id.sdv_headImg).setImageURI(item.avatar)
        holder.setVisible(R.id.iv_top, holder.layoutPosition == 0)
        holder.setText(R.id.tv_nickName, item.nickName)
        holder.setText(R.id.tv_time, dateFormat.format(Date(1000L * item.createdTime)))
        holder.setText(R.id.tv_content, item.content)
        // data.size - 1 is the last index, so with 3 items only position 2 hides the line.
        // setVisible(false) makes the view invisible but keeps its space.
        holder.setVisible(R.id.view_line, holder.layoutPosition != data.size - 1)
    }
}
