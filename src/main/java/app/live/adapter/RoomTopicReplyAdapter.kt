package app.live.adapter

import com.evrobex.mitebex.R

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.model.RoomTopicReplyBean
import app.live.util.TextLinkUtils
import java.text.SimpleDateFormat

/**
 * Binds topic replies to rows showing avatar, nickname, content, formatted creation time and a
 * like count. Taps on the count or the like icon arrive as child clicks for the host to handle.
 */
class RoomTopicReplyAdapter(data: List<RoomTopicReplyBean>?) :
    BaseQuickAdapter<RoomTopicReplyBean, BaseViewHolder>(R.layout.adapter_room_topic_reply, data?.toMutableList()) {

    init {
        addChildClickViewIds(R.id.agree_count_tv, R.id.agree_tv)
    }

    override fun convert(helper: BaseViewHolder, bean: RoomTopicReplyBean) {
        helper.getView<SimpleDraweeView>(R.id.avatar_view)?.setImageURI(bean.userImg)
        helper.setText(R.id.nickname_tv, bean.nickname)
        helper.setText(R.id.reply_content_tv, bean.content)
        helper.setText(
            R.id.create_time_tv,
            TextLinkUtils.formatCreateTime(SimpleDateFormat("MM-dd HH:mm"), bean.replyDate)
        )
        // A null agreeCount passes null as the text.
        helper.setText(R.id.agree_count_tv, bean.agreeCount?.toString())
        // Both views are selected only when isAgree is 1, so the icon and the count highlight
        // together.
        helper.getView<ImageView>(R.id.agree_tv)?.isSelected = bean.isAgree == 1
        helper.getView<TextView>(R.id.agree_count_tv)?.isSelected = bean.isAgree == 1
    }
}
