/*
 * Binds a live room card: the cover image, title, nickname, a compact heat figure, a red packet
 * marker, a tag icon from tagCategory, and a league badge. The badge's background and text colour
 * are picked from leagueBackgroundColor. Every branch sets or hides its view explicitly, so a
 * recycled card never keeps values from a previous room.
 */
package app.live.adapter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.RoomBean

class RoomAdapter : BaseQuickAdapter<RoomBean, BaseViewHolder>(R.layout.item_anchor) {

    override fun convert(holder: BaseViewHolder, item: RoomBean) {
        val sdvRoomImg = holder.getView<SimpleDraweeView>(R.id.sdv_room_img)
        // A null or empty room_img falls back to screenshot_url.
        val roomImg = if (TextUtils.isEmpty(item.room_img)) item.screenshot_url else item.room_img
        val width = 520
        val height = 292
        if (roomImg != null && width != null && height != null && width > 0 && height > 0) {
            // A non-null URL gets the "?imageMogr2/thumbnail/520x292" query appended. A null URL
            // reaches the else branch and is passed as null.
            sdvRoomImg.setImageURI("$roomImg?imageMogr2/thumbnail/${width}x$height")
        } else {
            sdvRoomImg.setImageURI(roomImg)
        }
        holder.setText(R.id.tv_room_title, item.title)
        holder.setText(R.id.tv_nickname, item.nickname)
        val heat = item.heat
        val heatText: String
        // For example, -5 or null gives "0", 9999 gives "9999", and 12345 gives "1.2万".
        // String.format uses the default locale, so the decimal separator follows the device.
        if (heat == null || heat < 0) {
            heatText = "0"
        } else if (heat < 10000) {
            heatText = heat.toString()
        } else {
            heatText = String.format("%.1f万", (heat / 10000.0f))
        }
        holder.setText(R.id.tv_heat, heatText)
        // A false showRedEnvelope hides the marker.
        holder.setGone(R.id.v_red_packet, !item.showRedEnvelope)

        // Only tag categories 1 and 2 show an icon, and every other value hides it.
        when (item.tagCategory) {
            1 -> {
                holder.setGone(R.id.iv_tag, false)
                holder.setImageResource(R.id.iv_tag, R.drawable.tag_1)
            }
            2 -> {
                holder.setGone(R.id.iv_tag, false)
                holder.setImageResource(R.id.iv_tag, R.drawable.tag_2)
            }
            else -> {
                holder.setGone(R.id.iv_tag, true)
            }
        }

        val league = item.league
        // A null or blank league hides the badge, so the text and colours are set only when there
        // is a league to show.
        if (league.isNullOrBlank()) {
            holder.setGone(R.id.tv_league, true)
        } else {
            holder.setGone(R.id.tv_league, false)
            holder.setText(R.id.tv_league, item.league)
            var leagueBackgroundId: Int
            var leagueBackgroundTextColorId: Int
            // Values 3 and 10 have their own background and text colour. Every other value, null
            // included, uses the normal pair.
            when (item.leagueBackgroundColor) {
                3 -> {
                    leagueBackgroundId = R.drawable.bg_match_league_3
                    leagueBackgroundTextColorId = R.color.color_F70035
                }
                10 -> {
                    leagueBackgroundId =
                        R.drawable.bg_match_league_10
                    leagueBackgroundTextColorId = R.color.color_CC2852
                }
                else -> {
                    leagueBackgroundId = R.drawable.bg_match_league_normal
                    leagueBackgroundTextColorId = R.color.color_1AB408
                }
            }

            holder.setTextColorRes(R.id.tv_league, leagueBackgroundTextColorId)
            holder.setBackgroundResource(R.id.tv_league, leagueBackgroundId)
        }


    }

}
