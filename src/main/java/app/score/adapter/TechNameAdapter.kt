/*
 * Binds one name tab per row. The row at selectedPosition gets a white background and #3FAAFF
 * text, and every other row gets a transparent background and black text.
 */
package app.score.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.TechName

class TechNameAdapter : BaseQuickAdapter<TechName, BaseViewHolder>(R.layout.score_live_player_item, null) {
    /**
     * This starts at 0, so the first row is highlighted. After changing it, the caller must rebind
     * both the old and the new rows.
     */
    var selectedPosition: Int = 0

    override fun convert(helper: BaseViewHolder, item: TechName) {
        helper.setText(R.id.txtPlayer, item.name)
        if (selectedPosition == helper.layoutPosition) {
            helper.setBackgroundColor(R.id.txtPlayer, Color.WHITE)
            helper.setTextColor(R.id.txtPlayer, Color.parseColor("#3FAAFF"))
        } else {
            helper.setBackgroundColor(R.id.txtPlayer, Color.TRANSPARENT)
            helper.setTextColor(R.id.txtPlayer, Color.parseColor("#000000"))
        }
    }
}
