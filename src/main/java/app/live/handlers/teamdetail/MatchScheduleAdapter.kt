/*
 * Binds one match row of a team's schedule: kick-off time, teams, logos, scores and state text,
 * then which widgets are visible, chosen by matchType and item.matchState. The reserve icon
 * reflects item.scheduleReserves. A click on it goes to onReserveClick in the companion, which
 * needs a logged-in user and a matchState of 0. It then deletes or posts a reservation and, on
 * success, flips the flag on the same ScheduleBean and rebinds its row. Rows are recycled, so
 * convert resets every widget it touches on each bind.
 */
package app.live.handlers.teamdetail

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import app.common.text.util.StringUtils
import app.live.util.LiveApi
import app.live.util.OnePassLoginHelper
import app.live.util.ResultCallback
import app.live.util.KeyAccessChecker
import app.live.util.ToastUtils
import app.live.util.UserSession
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.ScheduleBean
import com.evrobex.mitebex.model.StringDataResult
import java.text.SimpleDateFormat

/**
 * 比赛列表 适配器
 */
class MatchScheduleAdapter(val matchType: Int) :
    BaseQuickAdapter<ScheduleBean, BaseViewHolder>(R.layout.team_itme_match_list_show, null) {

    /**
     * The pattern joins date and time with no separator so convert can split them by position: a
     * kick-off rendered as "03-1519:30" gives "03-15" for the date and "19:30" for the time. It
     * uses the device's default time zone and locale.
     */
    val dateFormat = SimpleDateFormat("MM-ddHH:mm")

    override fun convert(
        holder: BaseViewHolder,
        item: ScheduleBean
    ) {
        // Both tags start hidden on every bind because the holder may come from a row that showed
        // them; only the running branch for matchType 2 shows tvLiveTag again.
        holder.setGone(R.id.tvLiveTag,true)
        holder.setGone(R.id.tvMatchTag,true)

        // gtime is in seconds and is scaled to milliseconds; the !! throws NullPointerException
        // for a bean without a time.
        val timeText = dateFormat.format(item.gtime!! * 1000L)

        // Index 5 onward is the HH:mm part and the first five characters are MM-dd, which holds
        // only because every field in the pattern has a fixed width.
        holder.setText(R.id.tv_time, timeText.substring(5))
        holder.setText(R.id.tvDate, timeText.substring(0, 5))
        holder.setText(R.id.tvHostTeam, item.homeChs)
        holder.setText(R.id.tvGuestTeam, item.awayChs)
        // Scores are written on every bind, even where a later branch hides them or overwrites
        // them with "-", so a recycled row never keeps another match's score.
        holder.setText(R.id.tvHostScore, item.homeScore)
        holder.setText(R.id.tvGuestScore, item.awayScore)
        holder.setText(R.id.tvState, item.stateStr)

        holder.getView<SimpleDraweeView>(R.id.ivHostTeamLogo).setImageURI(item.homeLogo)
        holder.getView<SimpleDraweeView>(R.id.ivGuestTeamLogo).setImageURI(item.awayLogo)
        holder.getView<SimpleDraweeView>(R.id.img_live).setImageURI(item.room?.user_img)

        // isSelected mirrors the reservation flag, with null counting as not reserved; a fresh
        // listener is set on each bind so the click acts on this row's current item.
        holder.getView<ImageView>(R.id.iv_reserve).apply {
            isSelected = item.scheduleReserves ?: false
            setOnClickListener { onReserveClick(item, this@MatchScheduleAdapter, holder, it) }
        }

        // The two matchType paths differ in which matchState values count as running (1 to 7 and
        // 50, versus 1 to 5) and in the -10 and -14 case, which only the second path has; any
        // unlisted state, including null, falls to else.
        if (matchType == 2) {
            when (item.matchState) {
                // State 0 hides the scores and offers the reserve icon; the live image shows only
                // when the room has a non-empty user image.
                0 -> {
                    holder.setVisible(R.id.img_live,item.room?.user_img?.isNotEmpty() == true)
                    holder.setVisible(R.id.img_bg,false)
                    holder.setVisible(R.id.iv_reserve,true)
                    holder.setVisible(R.id.tvState,true)
                    holder.setVisible(R.id.tvStateTime,false)
                    holder.setVisible(R.id.tvHostPanKou,false)
                    holder.setVisible(R.id.tvHostScore,false)
                    holder.setVisible(R.id.tvGuestScore,false)
                }
                // Running states show the live image and background and stop offering a
                // reservation; this branch also reveals the tvLiveTag hidden at the top.
                1,2,3,4,5,6,7,50 -> {
                    holder.setVisible(R.id.img_live,true)
                    holder.setVisible(R.id.img_bg,true)
                    holder.setVisible(R.id.iv_reserve,false)
                    holder.setVisible(R.id.tvState,true)
                    holder.setVisible(R.id.tvStateTime,false)
                    holder.setVisible(R.id.tvHostPanKou,false)
                    holder.setVisible(R.id.tvHostScore,true)
                    holder.setVisible(R.id.tvGuestScore,true)
                    holder.setGone(R.id.tvLiveTag,false)
                }
                else -> {
                    holder.setVisible(R.id.img_live,false)
                    holder.setVisible(R.id.img_bg,false)
                    holder.setVisible(R.id.iv_reserve,false)
                    // In the finished case tvState is shown when
                    // KeyAccessChecker.isAllowedCode4001() returns false and hidden when it
                    // returns true; either way its text is replaced with "已结束".
                    if (!KeyAccessChecker.isAllowedCode4001()) {
                        holder.setVisible(R.id.tvState,true)
                    } else {
                        holder.setVisible(R.id.tvState,false)
                    }
                    holder.setVisible(R.id.tvStateTime,true)
                    holder.setVisible(R.id.tvHostPanKou,true)
                    holder.setVisible(R.id.tvHostScore,true)
                    holder.setVisible(R.id.tvGuestScore,true)
                    holder.setText(R.id.tvState,"已结束")
                }
            }
        } else {
            when (item.matchState) {
                0 -> {
                    holder.setVisible(R.id.img_live,item.room?.user_img?.isNotEmpty() == true)
                    holder.setVisible(R.id.img_bg,false)
                    holder.setVisible(R.id.iv_reserve,true)
                    holder.setVisible(R.id.tvState,true)
                    holder.setVisible(R.id.tvStateTime,false)
                    holder.setVisible(R.id.tvHostPanKou,false)
                    holder.setVisible(R.id.tvHostScore,false)
                    holder.setVisible(R.id.tvGuestScore,false)
                }

                1, 2, 3, 4, 5 -> {
                    holder.setVisible(R.id.img_live,true)
                    holder.setVisible(R.id.img_bg,true)
                    holder.setVisible(R.id.iv_reserve,false)
                    holder.setVisible(R.id.tvState,true)
                    holder.setVisible(R.id.tvStateTime,false)
                    holder.setVisible(R.id.tvHostPanKou,false)
                    holder.setVisible(R.id.tvHostScore,true)
                    holder.setVisible(R.id.tvGuestScore,true)
                }

                -10,-14 -> {
                    // For -10 and -14 the scores stay visible but read "-", replacing the values
                    // set above, while tvHostPanKou and tvStateTime stay hidden.
                    holder.setVisible(R.id.img_live,false)
                    holder.setVisible(R.id.img_bg,false)
                    holder.setVisible(R.id.iv_reserve,false)
                    holder.setVisible(R.id.tvState,true)
                    holder.setVisible(R.id.tvStateTime,false)
                    holder.setVisible(R.id.tvHostPanKou,false)
                    holder.setVisible(R.id.tvHostScore,true)
                    holder.setVisible(R.id.tvGuestScore,true)
                    holder.setText(R.id.tvHostScore,"-")
                    holder.setText(R.id.tvGuestScore,"-")
                }

                else -> {
                    holder.setVisible(R.id.img_live,false)
                    holder.setVisible(R.id.img_bg,false)
                    holder.setVisible(R.id.iv_reserve,false)
                    if (!KeyAccessChecker.isAllowedCode4001()) {
                        holder.setVisible(R.id.tvState,true)
                    } else {
                        holder.setVisible(R.id.tvState,false)
                    }
                    holder.setVisible(R.id.tvStateTime,true)
                    holder.setVisible(R.id.tvHostPanKou,true)
                    holder.setVisible(R.id.tvHostScore,true)
                    holder.setVisible(R.id.tvGuestScore,true)
                    holder.setText(R.id.tvState,"已结束")
                }
            }
        }
    }

    companion object {
        /**
         * 赛程列表 预约点击事件
         */
        private fun onReserveClick(item: ScheduleBean, adapter: MatchScheduleAdapter, holder: BaseViewHolder, view: View) {
            // Without a logged-in user no request is sent; the else branch instead passes the
            // adapter's context, if there is one, to OnePassLoginHelper.startOnePass.
            if (UserSession.instance.hasUserInfo()) {
                // Reservations can be toggled only for matchState 0; for any other state, or null,
                // the click does nothing.
                if (item.matchState != null && item.matchState == 0) {
                    // The current flag picks the call: a reserved match sends a delete to the
                    // reserves endpoint with matchIds, otherwise a post to reserves/user with
                    // matchId.
                    if (item.scheduleReserves == true) {
                        LiveApi.deleteRequest(adapter.context, "live-api/v1.5.9/reserves",
                            linkedMapOf("matchIds" to item.matchId.toString()), object :
                                ResultCallback<BaseResult>(BaseResult::class.java) {
                                override fun handleData(response: BaseResult) {
                                    val msg = response.msg
                                    // 提示节流：两次提示至少间隔 500 毫秒，相同内容 3 秒内不重复
                                    if (!TextUtils.isEmpty(msg)) {
                                        val now = StringUtils.logAndGetTime("show msg:", msg, "msg", "ToastUtils")
                                        val lastTime = ToastUtils.lastToastTime
                                        // With the last toast "A" shown at 1000: any text at 1400
                                        // is dropped (400 < 500), "A" at 2000 is dropped (the same
                                        // text within 3000), "B" at 2000 is shown, and "A" at 4000
                                        // is shown.
                                        if (now - lastTime >= 500L && (now - lastTime >= 3000L || msg != ToastUtils.lastToastText)) {
                                            StringUtils.showToast(msg, 1)
                                            ToastUtils.lastToastTime = now
                                            ToastUtils.lastToastText = msg!!
                                        }
                                    }
                                    // The flag changes only in this callback, after the request
                                    // returns, and it is set even when msg is empty.
                                    item.scheduleReserves = false
                                    // The row is found again by identity rather than by a position
                                    // captured at click time, since the list may have changed
                                    // meanwhile. A removed item gives -1 and no refresh.
                                    // headerLayoutCount turns the data index into an adapter
                                    // position.
                                    val pos = adapter.data.indexOfFirst { it === item }
                                    if (pos >= 0) adapter.notifyItemChanged(pos + adapter.headerLayoutCount)
                                }
                            })
                    } else {
                        LiveApi.postRequestDefault(adapter.context, "live-api/v1.5.9/reserves/user",
                            linkedMapOf("matchId" to item.matchId.toString()), object :
                                ResultCallback<StringDataResult>(StringDataResult::class.java) {
                                override fun handleData(response: StringDataResult) {
                                    val msg = response.msg
                                    if (!TextUtils.isEmpty(msg)) {
                                        val now = StringUtils.logAndGetTime("show msg:", msg, "msg", "ToastUtils")
                                        val elapsed = now - ToastUtils.lastToastTime
                                        // Same throttle as the delete path, with the gap held in
                                        // elapsed.
                                        if (elapsed >= 500L && (elapsed >= 3000L || msg != ToastUtils.lastToastText)) {
                                            StringUtils.showToast(msg, 1)
                                            ToastUtils.lastToastTime = now
                                            ToastUtils.lastToastText = msg!!
                                        }
                                    }
                                    // Same identity lookup and row refresh as the delete path, so
                                    // the icon redraws as selected.
                                    item.scheduleReserves = true
                                    val pos = adapter.data.indexOfFirst { it === item }
                                    if (pos >= 0) adapter.notifyItemChanged(pos + adapter.headerLayoutCount)
                                }
                            })
                    }
                }
            }else {
                adapter.context?.also { OnePassLoginHelper.startOnePass(it,false) }
            }
        }
    }

}
