/*
 * Binds leaderboard rows with avatar, nickname and value. The highlighted constructor flag styles
 * every row the same way.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.model.RankBean

/**
 * 排行榜适配器
 */
class RankAdapter(data: List<RankBean>?, private val highlighted: Boolean = false) :
    BaseQuickAdapter<RankBean, BaseViewHolder>(R.layout.item_rank, data?.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: RankBean) {
        with(holder) {
            getView<SimpleDraweeView>(R.id.rt_avatar).setImageURI(item.avatar)
            setText(R.id.tv_name, item.nickname)
            setText(R.id.tv_amount, item.value.toString())

            // When highlighted is true, every row gets the custom background drawable and the star
            // icon. When it is false, neither is set here, so the layout's own settings stand.
            if (highlighted) {
                setBackgroundResource(R.id.container, R.drawable.shape_rect_custom_alpha_10_corner_12)
                setVisible(R.id.iv_rank_star, true)
            }
        }
    }
}
