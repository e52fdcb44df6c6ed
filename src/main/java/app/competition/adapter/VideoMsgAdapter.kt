/*
 * Binds a video card: the title and image are always set, then one of two layouts is chosen by
 * video_type. Type "3" gets a status text, a visible ll_show holding the event_id number in short
 * form, its own background and a playing Lottie icon. Any other type stops the animation, shows a
 * still icon and one of two status texts, and hides ll_show. The views one branch changes are also
 * set by the other, so a recycled card is fully reset.
 */
package app.competition.adapter

import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.VideoMsg
import java.math.BigDecimal

class VideoMsgAdapter : BaseQuickAdapter<VideoMsg, BaseViewHolder>(R.layout.item_video_msg, null,) {
    override fun convert(holder: BaseViewHolder, item: VideoMsg) {
        holder.setText(R.id.tv_name, item.title)
        holder.getView<SimpleDraweeView>(R.id.sdv_video).setImageURI(item.image)
        if (item.video_type == "3") {
            holder.setText(R.id.tv_status, "\u76f4\u64ad\u4e2d")
            holder.setVisible(R.id.ll_show, true)
            // A null or empty event_id is written back into the item as "0", so the value shown is
            // "0". Any other string that is not an integer makes toInt throw.
            if (item.event_id.isNullOrEmpty()) {
                item.event_id = "0"
            }
            holder.setText(R.id.ll_show, item.event_id!!.toInt().let {
                if (it > 0) {
                    // counts from 10000 on get a unit and at most one decimal place
                    val num = item.event_id.toString()
                    val isMax = false
                    val buffer = StringBuffer()
                    var text = "0"
                    if (num.isNotEmpty()) {
                        val thousand = BigDecimal("1000")
                        val tenThousand = BigDecimal("10000")
                        val hundredMillion = BigDecimal("100000000")
                        val value = BigDecimal(num)
                        if (isMax) {
                            text = if (value.compareTo(thousand) == 0 || value.compareTo(thousand) == 1) "999+" else num
                        } else {
                            var amount = ""
                            var unit = ""
                            // Below 10000 the number is shown as it is, for example 9876.
                            if (value.compareTo(tenThousand) == -1) {
                                buffer.append(value.toString())
                            } else if (value.compareTo(tenThousand) == 0 && value.compareTo(tenThousand) == 1 || value.compareTo(hundredMillion) == -1) {
                                // Values from 10000 up to below 100000000 are divided by 10000 and
                                // get the first unit, and larger ones are divided by 100000000 and
                                // get the second unit. Dividing by a power of ten always ends, so
                                // divide without a scale does not throw.
                                amount = value.divide(tenThousand).toString()
                                unit = "\u4e07"
                            } else if (value.compareTo(hundredMillion) == 0 || value.compareTo(hundredMillion) == 1) {
                                amount = value.divide(hundredMillion).toString()
                                unit = "\u4ebf"
                            }
                            if ("" != amount) {
                                // The quotient is cut to one decimal, not rounded, and a zero
                                // decimal is dropped: 12345 gives "1.2", 19999 gives "1.9", 10500
                                // gives "1" and 10000 gives "1", each followed by the unit.
                                val dot = amount.indexOf(".")
                                if (dot == -1) {
                                    buffer.append(amount)
                                    buffer.append(unit)
                                } else if (amount.substring(dot + 1, dot + 2) != "0") {
                                    buffer.append(amount.substring(0, dot + 2))
                                    buffer.append(unit)
                                } else {
                                    buffer.append(amount.substring(0, dot))
                                    buffer.append(unit)
                                }
                            }
                            if (buffer.isNotEmpty()) {
                                text = buffer.toString()
                            }
                        }
                    }
                    text
                } else {
                    "0"
                }
            })
            holder.setBackgroundResource(R.id.ll_status, R.drawable.bg_live_red_corner)
            val liveIcon = holder.getView<LottieAnimationView>(R.id.lav_live_icon)
            // The non-live branch puts a still image into this same view, so the composition the
            // view already holds is applied again before it plays.
            liveIcon.composition?.let { liveIcon.setComposition(it) }
            liveIcon.playAnimation()
        } else {
            holder.getView<LottieAnimationView>(R.id.lav_live_icon).cancelAnimation()
            holder.setImageResource(R.id.lav_live_icon, R.mipmap.icon_ive_play_status)
            holder.setText(R.id.tv_status, if (item.video_type == "1") "\u96c6\u9526" else "\u4e2a\u4eba")
            holder.setGone(R.id.ll_show, true)
            holder.setBackgroundResource(R.id.ll_status, R.drawable.bg_ive_status_corner)
        }
    }
}
