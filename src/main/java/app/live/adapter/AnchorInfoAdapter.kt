/*
 * Binds ranked anchor entries to rows showing a position number, avatar, nickname, live marker,
 * subtitle and a follow button whose text follows the followed flag. Taps on the button reach the
 * host screen through the base adapter's child-click listener.
 */
package app.live.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AnchorInfoBean

class AnchorInfoAdapter(data: List<AnchorInfoBean>?) :
    BaseQuickAdapter<AnchorInfoBean, BaseViewHolder>(R.layout.adapter_anchor_info, data?.toMutableList()) {

    init {
        // Registering btn_tv here is what makes the base adapter report its taps as item-child
        // clicks.
        addChildClickViewIds(R.id.btn_tv)
    }

    override fun convert(helper: BaseViewHolder, bean: AnchorInfoBean) {
        helper.setText(R.id.position_tv, "${bean.index}")
        helper.getView<SimpleDraweeView>(R.id.avatar_view)?.setImageURI(bean.avatar)
        helper.setText(R.id.nickname_tv, bean.nickName)
        helper.setGone(R.id.live_view, bean.roomStatus != 1)
        // isOkami entries show the weekly win rate rounded to a whole number, so 62.6 becomes
        // "63%", with null treated as 0. Other entries show the follower count, with null as 0.
        if (bean.isOkami) {
            helper.setText(R.id.subtitle_tv, context.getString(R.string.weekwinrate2) + String.format("%.0f", bean.weekWinrate ?: 0f) + "%")
        } else {
            helper.setText(R.id.subtitle_tv, "${bean.followCount ?: 0}${context.getString(R.string.personalCenter15)}")
        }

        if (bean.followed) {
            helper.setText(R.id.btn_tv, R.string.play_ask_page_concernend_1)
        } else {
            helper.setText(R.id.btn_tv, R.string.competitiondetails28)
        }
        // The recommend badge shows only when todayRecommend is 1.
        helper.setGone(R.id.recommend_tv,bean.todayRecommend!=1)
    }
}
