/*
 * Binds each topic bean to an item_circle_topic row, showing its name and avatar image. When
 * fullWidth is set, it stretches the row's main layout to the parent's width. Taps on the
 * subscribe area go out as child clicks to whatever listener the owner registers.
 */
package mitebex.community.adapter

import android.view.ViewGroup
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.CircleTopicBean

class CircleTopicAdapter(val fullWidth: Boolean) :
    BaseQuickAdapter<CircleTopicBean, BaseViewHolder>(R.layout.item_circle_topic, null) {

    init {
        addChildClickViewIds(R.id.layout_subscribe)
    }

    override fun convert(holder: BaseViewHolder, item: CircleTopicBean) {
        // fullWidth is fixed for each adapter, so every holder it binds gets the same width and
        // none needs resetting.
        if (fullWidth) {
            holder.getView<LinearLayout>(R.id.layout_chat_main).layoutParams.width =
                ViewGroup.LayoutParams.MATCH_PARENT
        }
        holder.setText(R.id.tv_name, item.name)
        val img: SimpleDraweeView = holder.getView(R.id.iv_avatar)
        img.setImageURI(item.img)
    }
}
