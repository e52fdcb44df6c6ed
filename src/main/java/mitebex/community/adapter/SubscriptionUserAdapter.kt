/*
 * Binds subscribed users into item_subscription_user rows with nickname and avatar. Users whose
 * roomStatus is 1 get the living indicator. fullWidth stretches each row's main layout to the
 * parent's width, and taps on the subscribe area go out as child clicks.
 */
package mitebex.community.adapter

import android.view.ViewGroup
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.SubscriptionUserBean

class SubscriptionUserAdapter(val fullWidth: Boolean) :
    BaseQuickAdapter<SubscriptionUserBean, BaseViewHolder>(R.layout.item_subscription_user, null) {

    init {
        addChildClickViewIds(R.id.layout_subscribe)
    }

    override fun convert(holder: BaseViewHolder, item: SubscriptionUserBean) {
        if (fullWidth) {
            holder.getView<LinearLayout>(R.id.layout_chat_main).layoutParams.width =
                ViewGroup.LayoutParams.MATCH_PARENT
        }
        holder.setText(R.id.tv_name, item.nickname)
        // Any roomStatus other than 1, including null, hides the indicator; it is reset on every
        // bind, so recycled rows stay correct.
        holder.setVisible(R.id.img_living, item.roomStatus == 1)
        val img: SimpleDraweeView = holder.getView(R.id.iv_avatar)
        img.setImageURI(item.userImg)
    }
}
