/*
 * Binds anchor messages: a Fresco avatar, the nickname, a time built from seconds, and the
 * content. When a message has a parent user name, the content is prefixed with the reply string
 * and "@name" and given a coloured span. The class is open and takes an optional layout, so
 * subclasses can reuse this binding with another row layout.
 */
package app.live.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AnchorMsgBean
import java.text.SimpleDateFormat
import java.util.Date

open class AnchorMessageAdapter @JvmOverloads constructor(layoutResId: Int? = null) :
    BaseQuickAdapter<AnchorMsgBean, BaseViewHolder>(layoutResId ?: R.layout.item_anchor_message) {

    init {
        // Registers tv_content so the adapter's child click listener fires when the content is
        // tapped.
        addChildClickViewIds(R.id.tv_content)
    }

    private val dateFormat: SimpleDateFormat = SimpleDateFormat("MM-dd HH:mm")

    override fun convert(holder: BaseViewHolder, item: AnchorMsgBean) {
        holder.getView<SimpleDraweeView>(R.id.sdv_headImg).setImageURI(item.avatar)
        holder.setText(R.id.tv_nickName, item.nickName)
        // createdTime is in seconds, and multiplying by 1000L turns it into milliseconds as a
        // Long.
        holder.setText(R.id.tv_time, dateFormat.format(Date(1000L * item.createdTime)))
        if (item.parentUserName.isNullOrBlank()) {
            holder.setText(R.id.tv_content, item.content)
        } else {
            val replyString = context.resources.getString(R.string.reply)
            val ssb = SpannableStringBuilder("$replyString@${item.parentUserName} ${item.content}")
            // The span runs from offset 2 to 3 plus the name length. For the name "Tom" that is
            // [2,6), which equals "@Tom" only when the reply string is two characters long. The !!
            // follows the isNullOrBlank check, so the name is non-null here.
            ssb.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.color_FFA719)),
                2,
                2 + item.parentUserName!!.length + 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            holder.setText(R.id.tv_content, ssb)
        }
    }

}
