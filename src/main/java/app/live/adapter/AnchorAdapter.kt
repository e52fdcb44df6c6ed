/*
 * Binds anchor list rows with avatar, name, a stats line and a live indicator. isOkami picks the
 * stats line: weekly win rate for those anchors, follower count for the rest. The Lottie view
 * shows only when roomStatus is 1.
 */
package app.live.adapter

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AnchorInfoBean

/**
 * The incoming list is copied with toMutableList before it reaches the base adapter.
 */
class AnchorAdapter(data: List<AnchorInfoBean>?) :
    BaseQuickAdapter<AnchorInfoBean, BaseViewHolder>(R.layout.live_item_anchor, data?.toMutableList()) {


    override fun convert(holder: BaseViewHolder, item: AnchorInfoBean) {
        with(holder)
        {
            getView<SimpleDraweeView>(R.id.rt_avatar).setImageURI(item.avatar)

            if (item.isOkami) {
                // "%.0f" rounds to a whole number, so 66.7 shows as "67%", and a null rate shows
                // as "0%".
                val winrate = String.format("%.0f", item.weekWinrate ?: 0f)
                setText(
                    R.id.tv_collect_or_winrate,
                    context.getString(R.string.week_winrate) + " " + winrate + "%"
                )
            } else {
                setText(
                    R.id.tv_collect_or_winrate,
                    item.followCount.let { it ?: 0 }.toString() + context.getString(R.string.fans)
                )
            }

            val status = getView<LottieAnimationView>(R.id.progress_bar)
            val roomStatus = item.roomStatus

            if (roomStatus == 1) {
                status.setVisibility(View.VISIBLE)
            } else {
                status.setVisibility(View.GONE)
            }


            setText(R.id.tv_name, item.nickName)
        }
    }
}
