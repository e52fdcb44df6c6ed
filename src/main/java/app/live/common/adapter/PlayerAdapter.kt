/*
 * Binds every row to the same layout and fills name, number and score from the player object that
 * the row's type selects. promotedPosition is set by the caller and marks one row as selected.
 */
package app.live.common.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.BkPlayerBean
import com.evrobex.mitebex.activity.competitiondetails.bean.PlayerMsg

/**
 * The players of one team in the full-screen data panel: football players (type 1), basketball
 * players (type 2) and the substitutes' header (type 3); the best rated one is highlighted.
 */
class PlayerAdapter : BaseQuickAdapter<PlayerAdapter.Item, BaseViewHolder>(R.layout.item_live_player) {

    /**
     * Only the field that matches type is read. A type 1 row with a null footballPlayer keeps
     * whatever text its recycled view last showed.
     */
    class Item(val type: Int) {
        var footballPlayer: PlayerMsg? = null
        var basketballPlayer: BkPlayerBean? = null
    }

    /**
     * -1 matches no position, so no row is highlighted until a caller sets a value.
     */
    var promotedPosition = -1

    override fun convert(holder: BaseViewHolder, item: Item) {
        when (item.type) {
            1 -> item.footballPlayer?.let {
                holder.setText(R.id.tvLivePlayerName, it.player_name)
                holder.setText(R.id.tvLivePlayerNumber, it.number)
                holder.setText(R.id.tvLivePlayerScore, it.player_detail?.rating)
            }
            2 -> item.basketballPlayer?.let {
                holder.setText(R.id.tvLivePlayerName, it.playerChs)
                holder.setText(R.id.tvLivePlayerNumber, it.number)
                holder.setText(R.id.tvLivePlayerScore, it.score)
            }
            else -> {
                holder.setText(R.id.tvLivePlayerName, R.string.live_player_substitutes)
                holder.setText(R.id.tvLivePlayerNumber, "")
                holder.setText(R.id.tvLivePlayerScore, "")
            }
        }
        // Selection follows layoutPosition, so after promotedPosition changes, the old and new
        // rows must be rebound before the highlight moves.
        holder.itemView.isSelected = holder.layoutPosition == promotedPosition
    }
}
