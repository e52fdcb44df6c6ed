/*
 * Binds basketball player statistics rows showing name, shirt number with position, playing time,
 * points, total rebounds and assists.
 */
package app.live.adapter

import com.evrobex.mitebex.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.activity.competitiondetails.bean.BkPlayerBean

class BkPlayerAdapter(data: List<BkPlayerBean>) :
    BaseQuickAdapter<BkPlayerBean, BaseViewHolder>(R.layout.adapter_bk_player, data.toMutableList()) {

    override fun convert(helper: BaseViewHolder, bean: BkPlayerBean) {
        helper.setText(R.id.name_tv, bean.playerChs)
        // A null position leaves just the number and a dot, for example "23.".
        helper.setText(R.id.position_tv, "${bean.number}.${bean.position?:""}")
        helper.setText(R.id.player_time_tv, bean.playtime)
        helper.setText(R.id.point_tv, bean.score)
        // Total rebounds are offensive plus defensive, with defensiveRebound converted to Int
        // first. For example, 3 and 5 show "8".
        helper.setText(R.id.backboard_tv, (bean.offensiveRebound + bean.defensiveRebound.toInt()).toString())
        helper.setText(R.id.assists_tv, bean.assist)
    }
}
