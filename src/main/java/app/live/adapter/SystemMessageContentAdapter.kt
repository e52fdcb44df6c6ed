/*
 * Binds a system-message list with two row types. Type 1 shows item.text in a date view. Type 2
 * shows a message with its category icon, its content, a color that depends on whether it has a
 * link, and an optional first image. Any exception during binding is caught and printed, which can
 * leave the row partly bound.
 */
package app.live.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.SystemMessageBean
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity

class SystemMessageContentAdapter : BaseMultiItemQuickAdapter<SystemMessageContentAdapter.SystemMessageItem, BaseViewHolder>() {

    init {
        addItemType(1,R.layout.item_system_message_text)
        addItemType(2,R.layout.item_system_message_content)
    }

    /**
     * Type 1 rows read only text, and type 2 rows read only message.
     */
    class SystemMessageItem(override val itemType: Int): MultiItemEntity{
        var message : SystemMessageBean? = null
        var text: String? = null
    }

    override fun convert(holder: BaseViewHolder, item: SystemMessageItem) {

        try {
            when(item.itemType){
                1 ->{
                    holder.setText(R.id.tv_update_date,item.text)
                }
                2 ->{
                    val messageBean = item.message
                    holder.getView<SimpleDraweeView>(R.id.iv_message_category).setImageURI(messageBean?.categoryImg)
                    holder.setText(R.id.tv_system_message_content,messageBean?.content)

                    // Blue content text marks messages with a non-empty url; a null or empty url
                    // keeps the text gray.
                    if (TextUtils.isEmpty(messageBean?.url)){
                        holder.setTextColor(R.id.tv_system_message_content,context.resources.getColor(R.color.app_color_gray_2))
                    }else{
                        holder.setTextColor(R.id.tv_system_message_content,context.resources.getColor(R.color.app_color_blue_5))
                    }


                    val bean = messageBean?.images
                    // Only the first image is shown. An empty list or a null first element hides
                    // the view, so a recycled row does not keep the previous image visible.
                    if (bean != null && bean.isNotEmpty() && (bean[0] != null)) {
                        holder.getView<SimpleDraweeView>(R.id.iv_content_item).setImageURI(bean[0])
                        holder.setGone(R.id.iv_content_item, false)
                    } else {
                        holder.setGone(R.id.iv_content_item, true)
                    }
                }
            }

        }catch (e: Exception){
            e.printStackTrace()
        }


    }


}
