/*
 * Binds ActionItem rows into the item_action layout, writing each item's title and subtitle into
 * two text views; the list given to the constructor becomes the adapter's data.
 */
package app.live.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R

/**
 * 操作项适配器
 * <p>
 */
class ActionItemAdapter(list: MutableList<ActionItemAdapter.ActionItem>?) :
    BaseQuickAdapter<ActionItemAdapter.ActionItem, BaseViewHolder>(R.layout.item_action, list) {
    /**
     * Mutable row holder whose fields all default to null, so an item can be created empty and
     * filled in afterwards.
     */
    class ActionItem(
        var title: String? = null,
        var subtitle: String? = null,
        var clickListener: View.OnClickListener? = null
    )

    override fun convert(holder: BaseViewHolder, item: ActionItem) {
        holder.setText(R.id.title_text, item.title)
        holder.setText(R.id.sub_text, item.subtitle)
    }
}
