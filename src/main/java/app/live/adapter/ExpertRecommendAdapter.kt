/*
 * Binds expert recommendation beans to item_live_expert_recommend rows. Each row gets a
 * sport-tagged title, the play type, the match time with league and team names, a formatted
 * release time, a result icon and a lock overlay whose contents depend on checkType. Items are
 * held as Any and cast on each bind.
 */
package app.live.adapter

import com.evrobex.mitebex.R

import app.live.util.TextLinkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.model.ExpertRecommendBean
import java.text.SimpleDateFormat

class ExpertRecommendAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_live_expert_recommend, null) {
    private val matchTimeFormat = SimpleDateFormat("MM-dd HH:mm")
    private val createTimeFormat = SimpleDateFormat("MM-dd HH:mm")
    /**
     * 1 足球 2 篮球
     * 1 false
     * 2 false
     * -1 false
     * else true
     */
    override fun convert(holder: BaseViewHolder, item: Any) {
        // Any item that is not an ExpertRecommendBean makes this cast throw ClassCastException.
        val rd = item as ExpertRecommendBean
        // matchType 1 gets the first bracket tag; every other value, null included, gets the
        // second.
        holder?.setText(R.id.tv_title, "${when(rd.matchType){1 -> "【足球】" else -> "【篮球】"}}${rd.title}")
        holder?.setText(R.id.tv_play_type, rd.playTypeStr)
        // gtime is in seconds, so it is scaled to milliseconds. A null gtime formats as the start
        // of the epoch.
        holder?.setText(R.id.tv_game_info, "${
                matchTimeFormat.format((rd.gtime?:0L)*1000)}  " +
                "${rd.league} ${rd.homeName} VS ${rd.awayName}")

        holder?.setText(R.id.tv_release_time,TextLinkUtils.formatCreateTime(createTimeFormat,rd.createTime))
        holder?.setGone(R.id.iv_result_state,!(rd.result== 1||rd.result == 2||rd.result == -1))

        // Only the three values that kept the icon visible pick an image. For any other value the
        // icon stays hidden and keeps its old image.
        when(rd.result){
            1->holder?.setImageResource(R.id.iv_result_state, R.drawable.ic_live_half_hit)
            2->holder?.setImageResource(R.id.iv_result_state, R.drawable.ic_live_miss)
            -1->holder?.setImageResource(R.id.iv_result_state, R.drawable.ic_live_back_goal)
        }
        // Types 2 and 3 show the lock with a tip text and hide the price. Type 4 shows the price
        // with the coin suffix and hides the tip. Any other type hides the whole lock layout.
        when(rd.checkType){
            2->{
                holder?.setGone(R.id.fl_lock,false)
                holder?.setGone(R.id.tv_exchange,true)
                holder?.setGone(R.id.tv_money,true)
                holder?.setGone(R.id.tv_is_free,false)
                holder?.setText(R.id.tv_is_free,R.string.lock_tip_type2)
            }
            3->{
                holder?.setGone(R.id.fl_lock,false)
                holder?.setGone(R.id.tv_exchange,true)
                holder?.setGone(R.id.tv_money,true)
                holder?.setGone(R.id.tv_is_free,false)
                holder?.setText(R.id.tv_is_free,R.string.lock_tip_type3)
            }
            4->{
                holder?.setGone(R.id.fl_lock,false)
                holder?.setGone(R.id.tv_exchange,false)
                holder?.setGone(R.id.tv_money,false)
                holder?.setText(R.id.tv_money,"${rd.money}${context.resources.getString(R.string.icon_coins1)}")
                holder?.setGone(R.id.tv_is_free,true)
            }
            else->holder?.setGone(R.id.fl_lock,true)
        }



    }
}
