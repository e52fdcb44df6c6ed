/*
 * Binds each hit-rate record to one row: a sport tag and title, the play type, league and kickoff
 * time, a result icon, the chosen side and handicap, and a "home score away" line styled by the
 * chosen side. Which views are visible is decided in three passes, in order. First comes
 * hideDetails or isShow, then result, then checkType, and each pass can override the one before
 * it. selectedPosition only switches the row background between a highlighted and a normal shape.
 */
package app.live.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AnchorHitRateListBeanItem
import java.text.SimpleDateFormat
import java.util.Date

class AnchorHitRateAdapter(private val hideDetails: Boolean = false) :
    BaseQuickAdapter<AnchorHitRateListBeanItem, BaseViewHolder>(R.layout.item_anchor_hit_rate) {

    /**
     * A row gets the highlighted background when its layoutPosition equals this value, and -1
     * matches no row. A change shows only on rows that are bound again.
     */
    var selectedPosition: Int = -1

    override fun convert(holder: BaseViewHolder, item: AnchorHitRateListBeanItem) {
        if (selectedPosition == holder.layoutPosition) {
            holder.setBackgroundResource(R.id.cl_total, R.drawable.shape_dark10_8)
        } else {
            holder.setBackgroundResource(R.id.cl_total, R.drawable.shape_dark10)
        }
        holder.setText(
            R.id.tv_title,
            (if (item.matchType == 1) "【足球】" else "【篮球】") + item.title
        )
        holder.setText(R.id.tv_hronotag_type, item.playTypeStr)
        // gtime is in seconds. When it is null, the league and time text is cleared.
        item.gtime?.let {
            val date = Date(it * 1000)
            val simpleDateFormat = SimpleDateFormat("MM月dd日  HH:mm")
            val format = simpleDateFormat.format(date)
            holder.setText(R.id.tv_temes, item.league + " " + format)
        } ?: holder.setText(R.id.tv_temes, "")

        // With hideDetails the pick views are always shown and the lock views hidden, whatever
        // isShow says. Otherwise isShow "1" shows the pick and any other value, null included,
        // shows the locks.
        if (hideDetails) {
            holder.setGone(R.id.iv_lock, true)
            holder.setGone(R.id.iv_lock_info, true)
            holder.setGone(R.id.iv_banani, false)
            holder.setGone(R.id.tv_anchot_nametage, false)
            holder.setGone(R.id.tv_anchot_miner_rate, false)
        } else {
            val shown = item.isShow == "1"
            holder.setGone(R.id.iv_lock, shown)
            holder.setGone(R.id.iv_lock_info, shown)
            holder.setGone(R.id.iv_banani, !shown)
            holder.setGone(R.id.tv_anchot_nametage, !shown)
            holder.setGone(R.id.tv_anchot_miner_rate, !shown)
        }


        // This runs after the visibility pass, so a result other than 1, 2 or -1 hides the icon
        // even when the pick views were shown.
        when (item.result) {
            1 -> holder.setImageResource(R.id.iv_banani, R.drawable.match_error)
            2 -> holder.setImageResource(R.id.iv_banani, R.drawable.match_ok)
            -1 -> holder.setImageResource(R.id.iv_banani, R.drawable.match_wave)
            else -> holder.setGone(R.id.iv_banani, true)
        }
        holder.setText(R.id.tv_anchot_nametage, item.choseSideStr)
        holder.setText(R.id.tv_anchot_miner_rate, item.handcp)
        // A null or empty score becomes " VS ", so home "A" and away "B" with no score gives "A
        // VS  B".
        val score = if (item.score.isNullOrEmpty()) " VS " else item.score
        val title = item.homeName + " " + score + " " + item.awayName
        val builder = SpannableStringBuilder()
        val bold = StyleSpan(Typeface.BOLD)
        val colorGrey = Color.parseColor("#999999")
        val colorSpan = ForegroundColorSpan(colorGrey)
        builder.append(title)
        // Both side branches use !! on homeName and awayName, so these must be non-null whenever
        // choseSideStr matches either label. For example, "A 2:1 B" has length 7, so the away name
        // occupies [6,7) and the home name occupies [0,1).
        if (item.choseSideStr == "主胜") {
            builder.setSpan(
                bold,
                item.homeName!!.length,
                title.length - item.awayName!!.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            builder.setSpan(
                colorSpan,
                title.length - (item.awayName?.length ?: 0),
                title.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            holder.setText(
                R.id.tv_match_reality_ana,
                builder,
            )
        } else if (item.choseSideStr == "客胜") {
            // For the away pick the away name is bold and the home name is greyed.
            builder.setSpan(
                bold,
                title.length - item.awayName!!.length,
                title.length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
            builder.setSpan(colorSpan, 0, item.homeName!!.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
            holder.setText(
                R.id.tv_match_reality_ana,
                builder,
            )
        } else {
            // Any other side label, null included, shows the title with no spans.
            holder.setText(
                R.id.tv_match_reality_ana,
                builder,
            )
        }

        // This runs last. checkType 1 hides the locks and shows the name and handicap whatever the
        // earlier passes set. Types 2 to 4 only change the lock caption and keep the earlier
        // visibility, and any other value changes nothing here.
        when (item.checkType) {
            1 -> {
                holder.setGone(R.id.iv_lock, true)
                holder.setGone(R.id.iv_lock_info, true)
                holder.setGone(R.id.tv_anchot_nametage, false)
                holder.setGone(R.id.tv_anchot_miner_rate, false)
            }
            2 -> {
                holder.setText(R.id.iv_lock_info, "关注公开")
            }
            3 -> {
                holder.setText(R.id.iv_lock_info, "密钥解锁")
            }
            4 -> {
                holder.setText(R.id.iv_lock_info, "${item.money}Q券")
            }
        }
    }
}
