/*
 * Binds a user's reply entries into item_diary_reply rows. Each row shows the reply content and
 * the parent post's title after a label. It also shows a line with the created time and topic
 * name, and the read count, where null shows as 0. Taps on the parent title go out as child clicks
 * for the owner to handle.
 */
package mitebex.community.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.DiaryReplyOfCommunityByUid
import app.live.util.TextLinkUtils.formatCreateTime
import java.text.SimpleDateFormat

class DiaryReplyAdapter :
    BaseQuickAdapter<DiaryReplyOfCommunityByUid, BaseViewHolder>(
        R.layout.item_diary_reply,
        null
    ) {

    /**
     * Same MM-dd HH:mm pattern as the community list, passed to formatCreateTime for each row's
     * created time.
     */
    val dateFormat = SimpleDateFormat("MM-dd HH:mm")

    init {
        addChildClickViewIds(R.id.tv_parent_title)
    }

    override fun convert(holder: BaseViewHolder, item: DiaryReplyOfCommunityByUid) {
        holder.setText(R.id.tv_content, item.content)
        holder.setText(R.id.tv_parent_title, context.getString(R.string.diary_reply_label) + item.parentTitle)
        val result = "${formatCreateTime(dateFormat, item.createdTime)} " +
                context.resources.getString(R.string.circle_label) +
                item.circleTopicSimpleInfo?.name
        holder.setText(R.id.tv_topic_label, result)
        holder.setText(
            R.id.tv_read_count,
            context.resources.getString(R.string.read_count_label) + (item.readCount ?: 0)
        )
    }
}
