/*
 * Binds comment rows and sends taps on the like button to the base adapter's child-click listener.
 * Each row shows avatar, name, level, content and like count, plus a formatted time when createdAt
 * parses as a whole number.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import app.live.util.TextLinkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.model.CommentItemBean
import com.evrobex.mitebex.widgets.LevelView
import java.text.SimpleDateFormat

/**
 * 评论适配器
 */
class CommentAdapter : BaseQuickAdapter<CommentItemBean, BaseViewHolder>(R.layout.live_item_comment) {
    /**
     * One formatter per adapter, reused for every row's time.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm")

    init {
        addChildClickViewIds(R.id.ib_zan)
    }

    override fun convert(holder: BaseViewHolder, item: CommentItemBean) {
        holder.getView<SimpleDraweeView>(R.id.rt_avatar).setImageURI(item.avatar)
        holder.setText(R.id.tv_name, item.nickName)
        holder.getView<LevelView>(R.id.levelView).setLevel(item.level)
        // isZan equal to 1 means liked, with the selected icon and a red count. Any other value
        // gets the unselected look.
        if (item.isZan == 1) {
            holder.setImageResource(R.id.ib_zan, R.drawable.jqs_sort_select_icon)
            holder.setTextColorRes(R.id.tv_zan_num, R.color.colorRed)
        } else {
            holder.setImageResource(R.id.ib_zan, R.drawable.jqs_sort_unselect_icon)
            holder.setTextColorRes(R.id.tv_zan_num, R.color.gray55)
        }
        holder.setText(R.id.tv_zan_num, item.zanNum.toString())
        holder.setText(R.id.tv_content, item.content)

        // createdAt must be an optionally signed run of digits, such as "1700" or "-5". Values
        // like "12a", empty or null skip this update and leave tv_time as it was.
        if (!item.createdAt.isNullOrEmpty() && item.createdAt!!.matches(Regex("^(\\-|\\+)?\\d+$"))) {
            holder.setText(R.id.tv_time, TextLinkUtils.formatCreateTime(dateFormat, item.createdAt!!.toLong()))
        }
    }
}
