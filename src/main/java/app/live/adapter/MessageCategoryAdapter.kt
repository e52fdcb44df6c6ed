/*
 * Binds one system-message category per row: its icon, its name and an unread badge capped at 99+.
 * When a latest message exists, the row also shows that message's content and a date taken from
 * its createTime in seconds.
 */
package app.live.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.SystemMessageCategoryBean
import java.text.SimpleDateFormat

class MessageCategoryAdapter : BaseQuickAdapter<SystemMessageCategoryBean, BaseViewHolder>(R.layout.item_system_message) {

    /**
     * Formats a date only, in the device's default time zone.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")

    override fun convert(holder: BaseViewHolder, item: SystemMessageCategoryBean) {

        holder.getView<SimpleDraweeView>(R.id.iv_message_category).setImageURI(item.img)
        holder.setText(R.id.tv_message_category_name,item.displayName)
        holder.setVisible(R.id.tv_update_num,item.unreadCount > 0)

        if (item.unreadCount > 0){
            // Counts of 100 or more show as "99+": 150 shows 99+, while 42 shows 42.
            val count = if (item.unreadCount<100) item.unreadCount.toString() else "99+"
            holder.setText(R.id.tv_update_num,count)
        }

        val messageBean = item.latestMessage

        holder.setGone(R.id.tv_update_content, messageBean== null)
        holder.setGone(R.id.tv_update_date,  messageBean== null)

        messageBean?.content?.let {
            holder.setText(R.id.tv_update_content, it)
        }



        try {
            messageBean?.createTime?.toLong()?.let {
                // createTime is in seconds, and multiplying by 1000 gives the milliseconds the
                // formatter expects. A value that fails toLong is caught below, and the date text
                // is left as it was.
                holder.setText(R.id.tv_update_date, dateFormat.format(it * 1000))
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }


}
