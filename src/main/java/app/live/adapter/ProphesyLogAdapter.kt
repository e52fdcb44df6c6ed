/*
 * Binds prediction-log rows. convert only hands the row root to bindItem, which sits in the
 * companion so any view carrying the same ids can be filled. The result code decides one color
 * shared by the points text and the side line. Fixed labels replace the points for results 2 and
 * 0.
 */
package app.live.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ProphesyLog
import java.text.SimpleDateFormat
import java.util.Date

class ProphesyLogAdapter : BaseQuickAdapter<ProphesyLog, BaseViewHolder>(R.layout.item_prophesy_log) {

    override fun convert(holder: BaseViewHolder, item: ProphesyLog) {
        val rootView: View = holder.getView(R.id.item_root_view)
        bindItem(item, rootView)
    }

    companion object {
        /**
         * One formatter is shared by every adapter instance, since it lives in the companion.
         */
        val timeFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")

        fun bindItem(prophesyLog: ProphesyLog, rootView: View) {
            val resultInfoTv = rootView.findViewById<TextView>(R.id.tv_result_info)
            val resultColorLineV = rootView.findViewById<View>(R.id.v_result_line)
            var infoTextColor = Color.parseColor("#666666")
            // Result -1 uses one color when getPoint is 0 and another otherwise. Results 1 and 2
            // each have their own color, and any other result keeps the default.
            when (prophesyLog.result) {
                -1 -> {
                    infoTextColor = if (prophesyLog.getPoint == 0) Color.parseColor("#999999") else Color.parseColor("#0E930D")
                }
                1 -> infoTextColor = Color.parseColor("#FF4141")
                2 -> infoTextColor = Color.parseColor("#999999")
            }
            // Positive points get a "+": 5 becomes "+5", 0 stays "0" and -3 stays "-3". A null
            // getPoint renders as "null".
            var getPointInfo = if ((prophesyLog.getPoint ?: 0) > 0) {
                "+${prophesyLog.getPoint}"
            } else {
                "${prophesyLog.getPoint}"
            }
            if (prophesyLog.result == 2) {
                getPointInfo = "流局"
            }
            if (prophesyLog.result == 0) {
                getPointInfo = "未结算"
            }
            resultInfoTv!!.text = getPointInfo
            resultInfoTv!!.setTextColor(infoTextColor)
            resultColorLineV!!.setBackgroundColor(infoTextColor)
            val matchNameTv = rootView.findViewById<TextView>(R.id.tv_name_match)
            matchNameTv!!.text = "${prophesyLog.homeName} VS${prophesyLog.awayName}"

            val timeTv = rootView.findViewById<TextView>(R.id.tv_time)
            // created_at is in seconds and multiplied by 1000. A null value formats as time 0.
            timeTv!!.text = timeFormat.format(Date((prophesyLog.created_at ?: 0L) * 1000))
            val titleTv = rootView.findViewById<TextView>(R.id.tv_prophesy_title)
            titleTv!!.text=prophesyLog.title
            val answerTv = rootView.findViewById<TextView>(R.id.tv_answer)
            answerTv!!.text = prophesyLog.optionContent
            val oddsTv = rootView.findViewById<TextView>(R.id.tv_odds)
            // The odds are shown between a leading '@' and a fixed trailing suffix.
            oddsTv!!.text = "${'@'}${prophesyLog.optionRate}倍"
            val ticketInfoTv = rootView.findViewById<TextView>(R.id.tv_ticket_info)
            ticketInfoTv!!.text = "预言Q券：${prophesyLog.point}"
        }
    }
}
