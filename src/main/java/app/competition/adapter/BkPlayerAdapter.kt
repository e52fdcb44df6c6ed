/*
 * Binds one player row: the photo URI goes into the drawee view, the name into tv_player, and the
 * row also gets a number-and-position label and a lineup marker.
 */
package app.competition.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BkPlayerBean

class BkPlayerAdapter(): BaseQuickAdapter<BkPlayerBean, BaseViewHolder>(R.layout.item_bk_player) {
    override fun convert(holder: BaseViewHolder, item: BkPlayerBean) {
        holder.getView<SimpleDraweeView>(R.id.iv_photo).setImageURI(item.playerLogo)
        holder.setText(R.id.tv_player, item.playerChs)
        // The label is the number, a dot, then the position; a null position still leaves the dot,
        // so number 7 gives "7.".
        holder.setText(R.id.tv_position_num, "${item.number}.${item.position ?:""}")
        // The lineup marker is hidden only when isOnFloor equals 0, and any other value shows it.
        holder.setGone(R.id.tv_is_lineup,item.isOnFloor == 0)
    }

}
