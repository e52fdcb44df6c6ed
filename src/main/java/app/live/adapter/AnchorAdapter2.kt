/*
 * Fills each anchor row with the nickname, the follower count plus a localised suffix, the avatar,
 * and a live-state animation that is visible only while roomStatus is 1. The adapter starts with
 * no data, so items must be supplied later through the base adapter.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.model.AnchorBean

class AnchorAdapter2 : BaseQuickAdapter<AnchorBean, BaseViewHolder>(R.layout.adapter_anchor2, null) {

    override fun convert(helper: BaseViewHolder, bean: AnchorBean) {
        helper.setText(R.id.nickname_tv, bean.nickName)
        // A null followCount is shown as 0.
        helper.setText(R.id.anchor_fansnum, (bean.followCount ?: 0).toString() + context.resources.getString(R.string.personalCenter15) )
        val avatar_view: SimpleDraweeView = helper.getView(R.id.avatar_view)
        avatar_view.setImageURI(bean?.avatar)

        val tv_livestate:LottieAnimationView = helper.getView(R.id.tv_livestate)
        // The animation is started on every bind, even when the next line hides the view.
        tv_livestate.playAnimation()
        helper.setGone(R.id.tv_livestate,bean.roomStatus!=1)
    }
}
