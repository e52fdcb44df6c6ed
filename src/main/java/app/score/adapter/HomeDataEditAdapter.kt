/*
 * Binds a two-type list of header and edit rows, each wrapping an optional HomeDataEditBean whose
 * name and image are shown.
 */
package app.score.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.HomeDataEditBean

import app.live.util.ImageEngine

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity

class HomeDataEditAdapter :
    BaseMultiItemQuickAdapter<HomeDataEditAdapter.HomeEditItem, BaseViewHolder>(null) {
    init {
        addItemType(
            1,
            R.layout.adapter_home_data_header
        )
        addItemType(
            2,
            R.layout.adapter_home_data_edit
        )
    }

    /**
     * viewType selects the layout registered in init: 1 for the header, 2 for the edit row.
     */
    class HomeEditItem(
        var viewType: Int,
        val data: HomeDataEditBean?
    ) :
        MultiItemEntity {
        override val itemType: Int
            get() = viewType
    }

    override fun convert(holder: BaseViewHolder, item: HomeEditItem) {
         // Only the item at layout position 0 shows the title, whatever its type.
         holder.setGone(R.id.title, holder.layoutPosition != 0)

        // A null bean passes null for both the name and the image URL.
        val b = item.data
         holder.setText(R.id.tv_edit_name,b?.name)
        val iv = holder.getView<ImageView>(R.id.logo)
        ImageEngine.getInstance().loadImage(context,b?.imageUrl,iv,R.drawable.player_default)

    }
}
