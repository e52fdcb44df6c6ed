/*
 * Draws a one-team match timeline. A progress view is widened to the share of a 90-minute match
 * that has passed, and one icon is placed along the bar at each of that team's events. bindEvents
 * waits for the first layout if the bar has no width yet, then removes the old icons and rebuilds
 * them, so calling it again replaces the icons instead of adding to them.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.Event
import com.evrobex.mitebex.activity.competitiondetails.bean.FbEventBean

class LiveEventBar : ConstraintLayout {
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.layout_livevideo_event_bar, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.layout_livevideo_event_bar, this)
    }


    /**
     * An event is kept only when is_home being "1" matches isHome, so a null isHome drops every
     * event. isForce skips the zero-width check; the deferred call sets it so that it binds even
     * if the width is still 0.
     */
    fun bindEvents(bean: FbEventBean, isHome: Boolean?, isForce: Boolean = false) {
        try {
            // 尚未测量宽度时，等布局完成后再绑定
            if (width == 0 && !isForce) {
                viewTreeObserver?.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself before it rebinds, so each deferral fires
                        // only once.
                        viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        bindEvents(bean, isHome, true)
                    }
                })
                return
            }

            // 计算当前进度
            val currentTime = when {
                bean.matchInfo?.state == -1 || bean.matchInfo?.state == 4 || bean.matchInfo?.state == 5 -> 90f                   // 比赛结束
                // For states 1 and 3 the minute comes from state_str; text that does not parse
                // falls back to 0 instead of stopping the bind.
                bean.matchInfo?.state == 1 || bean.matchInfo?.state == 3 -> {
                    try {
                        bean.matchInfo?.state_str?.toFloat() ?: 0f
                    } catch (e: Exception) {
                        e.printStackTrace()
                        0f
                    }
                }
                bean.matchInfo?.state == 2 -> 45f                                           // 中场
                else -> 0f
            }

            // Example: state_str "30" gives 30 / 90 ≈ 0.33, so on a 900 px bar the progress view
            // becomes 300 px wide.
            val percent = currentTime / 90                                                  // 百分比

            val progressLP = findViewById<View>(R.id.vProgress)!!.layoutParams
            progressLP.width = (width * percent).toInt()
            findViewById<View>(R.id.vProgress)!!.layoutParams = progressLP

            // 清除旧的事件图标
            for (i in (childCount - 1) downTo 0) {
                (getChildAt(i) as? ImageView)?.let {
                    // Children are scanned from the last index downward so that a removal does not
                    // shift the indexes still to be visited; every ImageView child is removed.
                    removeView(it)
                }
            }

            // These remember the previous icon drawn, so events with the same time can be set side
            // by side.
            var lastData: Event? = null
            var lastX: Int? = null

            bean.event?.forEach {
                // 过滤区分主客队
                if ((it.is_home == "1") != isHome) return@forEach

                val time = it.time?.toFloat()
                // 事件类型对应的icon
                val iconResId: Int? = when (it.kind) {
                    1 -> R.mipmap.icon_match_ball
                    2 -> R.mipmap.ic_match_icon_sub_off
                    3 -> R.mipmap.ic_match_icon_sub_on
                    7 -> R.mipmap.icon_match_yellow
                    8 -> R.mipmap.icon_match_red
                    9 -> R.mipmap.icon_match_plus_minus
                    11 -> R.mipmap.ic_match_ball_right_foot
                    13 -> R.mipmap.ic_match_ball_head
                    14 -> R.mipmap.ic_match_ball_left_foot
                    else -> null
                }

                // Kinds outside the table and events with no time add no icon and leave lastData
                // unchanged.
                if (iconResId == null || time == null) return@forEach

                val image = ImageView(context)
                val params = LayoutParams(
                    resources.getDimension(R.dimen.view_dp_24).toInt(),
                    resources.getDimension(R.dimen.view_dp_24).toInt()
                )
                // Constraining to this bar's own id centres the icon vertically and measures
                // marginStart from the bar's start edge.
                params.topToTop = id
                params.bottomToBottom = id
                params.startToStart = id

                // Example: on a 900 px bar an event at minute 60 gets 600 px minus 16 dp. A second
                // event also at 60 starts 4 dp past the first icon's margin instead.
                params.marginStart = if (it.time == lastData?.time && lastX != null) {
                    // 距离偏移
                    lastX!! + resources.getDimension(R.dimen.view_dp_4).toInt()
                } else {
                    (width * time / 90).toInt() - resources.getDimension(R.dimen.view_dp_16).toInt()
                }
                image.layoutParams = params
                image.setImageResource(iconResId)
                addView(image)

                lastX = params.marginStart
                lastData = it
            }
        } catch (e: Exception) {
            // Any exception ends the bind at that point, which leaves the progress width and any
            // icons already added.
            e.printStackTrace()
        }
    }
}
