/*
 * Binds task rows with title, description, a progress line and a clickable action button. The
 * progress line inserts a white count into executeTimeDescription, either at the "|" marker or at
 * the end.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.model.TaskItemBean

/**
 * 任务进度适配器
 */
class TaskProgressAdapter : BaseQuickAdapter<TaskItemBean, BaseViewHolder>(R.layout.live_item_task_progress) {

    init {
        addChildClickViewIds(R.id.btn_get)
    }

    override fun convert(holder: BaseViewHolder, item: TaskItemBean) {
        holder.setText(R.id.tv_title, item.title)
        val content = item.description?.replace("|", item.amount ?: "")
        holder.setText(R.id.tv_content, content)

        val span = SpannableStringBuilder()

        item.executeTimeDescription?.let { executeTimeDescription ->
            var start = 0
            var end = 0
            val timeStr = StringBuilder()
            // The count is "current/max" when both exist, otherwise whichever one exists,
            // otherwise empty.
            if (null != item.currentTime && null != item.maxTimes) {
                timeStr.append("${item.currentTime}/${item.maxTimes}")
            } else if (null != item.maxTimes) {
                timeStr.append("${item.maxTimes}")
            } else if (null != item.currentTime) {
                timeStr.append(item.currentTime)
            }
            end = timeStr.length
            if (executeTimeDescription.contains("|")) {
                // Only the pieces before and after the first "|" are used, and any later pieces
                // are dropped. For example, "Done | today" with current 2 and max 5 gives "Done
                // 2/5 today", with "2/5" colored from index 5 to 8.
                val array = executeTimeDescription.split("|")
                if (array.size >= 2) {
                    span.append(array[0])
                    start = span.length
                    span.append(timeStr)
                    end = span.length
                    span.append(array[1])
                }
            } else {
                // Without a marker the count goes after the text, so "Progress " with only max 3
                // gives "Progress 3".
                span.append(executeTimeDescription)
                start = span.length
                span.append(timeStr)
                end = span.length
            }
            span.setSpan(ForegroundColorSpan(Color.WHITE), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // A null executeTimeDescription leaves the span empty, which clears tv_time.
        holder.setText(R.id.tv_time, span)

        val buttonText = item.buttonText ?: context.resources.getString(R.string.task_center_to_do)
        holder.setText(R.id.btn_get, buttonText)
    }
}
