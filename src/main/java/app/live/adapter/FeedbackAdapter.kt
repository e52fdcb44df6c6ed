/*
 * Binds feedback beans to item_feedback rows: a category title, a processed or pending status with
 * a matching color, the creation time and the content text.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.model.FeedbackBean
import java.text.SimpleDateFormat

class FeedbackAdapter(data: List<FeedbackBean>? = null):
    BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_feedback, data?.toMutableList<Any>()) {

    private val timeFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")

    override fun convert(holder: BaseViewHolder, item: Any) {
        // Items are stored as Any, so anything other than a FeedbackBean throws here.
        val rd = item as FeedbackBean
        holder?.setText(R.id.tv_content_title, context.getString(R.string.feedback_class)
                +rd.categoryName)


        val processResult = rd.processResult
        // Only processResult 1 counts as processed. Null or any other value shows pending in gray.
        if (null!=processResult&&processResult==1){
            holder?.setText(R.id.tv_content_status,R.string.processed)
            holder?.setTextColorRes(R.id.tv_content_status,R.color.dark_blue)
        }else{
            holder?.setText(R.id.tv_content_status,R.string.private_pending)
            holder?.setTextColorRes(R.id.tv_content_status,R.color.gray)
        }

        // createTime is in seconds; a null value throws NullPointerException through the !!
        // operator.
        holder?.setText(R.id.tv_content_time,timeFormat.format(rd.createTime!!*1000))
        holder?.setText(R.id.tv_content,rd.content)
    }

}
