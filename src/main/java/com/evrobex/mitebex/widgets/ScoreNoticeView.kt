package com.evrobex.mitebex.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.MatchScoreBean

/**
 * The goal notice of the score tab: the match with its new score, the side that scored in red.
 * It shows for five seconds; showTime tells which of several notices is the oldest.
 */
class ScoreNoticeView : BaseNoticeView {

    interface OnViewClickListener {
        fun onViewClick(v: View)
    }

    var showTime: Long = 0

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.views_score_notice, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.views_score_notice, this)
    }

    fun setOnViewClickListener(listener: OnViewClickListener) {
        onViewClickListener = View.OnClickListener { listener.onViewClick(it) }
    }

    fun updateScore(bean: MatchScoreBean, homeScoreChanged: Boolean, awayScoreChanged: Boolean) {
        findViewById<TextView>(R.id.tvNoticeState)?.text = bean.gameStateStr
        findViewById<TextView>(R.id.tvNoticeHome)?.apply {
            text = bean.homeNames?.firstOrNull()
            setTextColor(if (homeScoreChanged) Color.RED else Color.WHITE)
        }
        findViewById<TextView>(R.id.tvNoticeAway)?.apply {
            text = bean.awayNames?.firstOrNull()
            setTextColor(if (awayScoreChanged) Color.RED else Color.WHITE)
        }
        findViewById<TextView>(R.id.tvNoticeScore)?.text = "${bean.homeScore} - ${bean.awayScore}"
        showTime = System.currentTimeMillis()
        showForDuration(5000L)
    }
}
