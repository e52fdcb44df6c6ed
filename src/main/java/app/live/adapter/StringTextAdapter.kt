/*
 * Shows each string from the given list as plain text, one item_string_text row per entry, with no
 * click handling of its own.
 */
package app.live.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R

class StringTextAdapter(list: MutableList<String>?) : BaseQuickAdapter<String, BaseViewHolder>(
    R.layout.item_string_text,
    list
) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<TextView>(R.id.text).text = item
    }
}
