/*
 * Binds task rows with icon, title, description and an action button whose taps go to the
 * adapter's child-click listener.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.model.TaskItemBean

/**
 * 任务列表适配器
 */
class TaskAdapter : BaseQuickAdapter<TaskItemBean, BaseViewHolder>(R.layout.live_item_task) {

    init {
        addChildClickViewIds(R.id.btn_get)
    }

    override fun convert(holder: BaseViewHolder, item: TaskItemBean) {
        holder.getView<SimpleDraweeView>(R.id.rt_icon).setImageURI(item.imageUrl)
        holder.setText(R.id.tv_title, item.title)
        // Every "|" in the description becomes amount, so "Earn | coins" with amount "10" gives
        // "Earn 10 coins". A null amount just removes the marker.
        val content = item.description?.replace("|", item.amount ?: "")
        holder.setText(R.id.tv_content, content)
        val buttonText: String = item.buttonText ?: context.resources.getString(R.string.task_center_to_do)
        holder.setText(R.id.btn_get, buttonText)
    }
}
