package app.live.adapter

import com.evrobex.mitebex.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.activity.competitiondetails.bean.PlayerInfoItemBean

/**
 * Binds name and value pairs of player information into two text views. The adapter starts empty,
 * so data has to be set afterwards through the base adapter.
 */
class PlayerInfoAdapter : BaseQuickAdapter<PlayerInfoItemBean, BaseViewHolder>(R.layout.adatper_player_info, null) {
    override fun convert(helper: BaseViewHolder, bean: PlayerInfoItemBean) {
        helper.setText(R.id.name_tv, bean.name)
        helper.setText(R.id.value_tv, bean.score)
    }
}
