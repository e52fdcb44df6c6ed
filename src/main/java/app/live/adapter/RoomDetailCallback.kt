/*
 * Completes a live-room banner row once LiveApi.getRoomDetail replies. It sets up the player with
 * the room's play URL and stores its live state. It fills the title only if the banner has none,
 * formats the heat count and loads a poster only if the banner has no image. It also marks
 * videoStarted on the shared adapter when the room status is 1. A reply with null data changes
 * nothing.
 */
package app.live.adapter

import android.text.TextUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BannerBean
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.RoomDetailResult
import com.evrobex.mitebex.widgets.player.BannerPlayer
import app.live.util.ResultCallback
import app.live.util.TextLinkUtils

internal class RoomDetailCallback(private val player: BannerPlayer, private val banner: BannerBean, private val bannerAdapter: HomeBannerAdapter, private val holder: BaseViewHolder, resultClass: Class<RoomDetailResult>) : ResultCallback<BaseResult>(resultClass) {

    override fun handleData(response: BaseResult) {
        // The cast relies on the reply being the RoomDetailResult class that HomeBannerAdapter
        // passes as resultClass.
        val roomDetailResult: RoomDetailResult = response as RoomDetailResult
        val roomDetailBean = roomDetailResult.data
        if (roomDetailBean != null) {
            val url = TextLinkUtils.linkify(roomDetailBean.suitablePlayUrl())
            // The second setUp argument is the inverse of isPlayUrl. A null status is stored as
            // live state 0.
            player.setUp(url, (!roomDetailBean.isPlayUrl)?:false)
            player.liveState = roomDetailBean.status ?: 0

                if (TextUtils.isEmpty(banner.title)) {
                    bannerAdapter.setTextOrHide(holder.getView(R.id.tv_title), roomDetailBean.title)
                }

        	// Null or negative heat shows "0", and values below 10000 show as they are. Larger
        	// values are divided by 10000 with one decimal: 12345 becomes "1.2" plus the unit
        	// suffix. String.format uses the default locale.
        	val heat = roomDetailBean.heat
        	var heatShow = "0"
        	if (heat != null && heat >= 0) {
        	    if (heat < 10000) {
        	        heatShow = heat.toString()
        	    } else {
        	        heatShow = String.format("%.1f万", heat / 10000f) // 格式化为保留一位小数的万值
        	    }
        	}
            holder.setText(R.id.tv_live_heat, heatShow)
            // The poster falls back to room_img, then to screenshot_url, but only when the banner
            // has no image of its own.
            if (TextUtils.isEmpty(banner.imageUrl)) {
                var img = roomDetailBean.room_img
                if (TextUtils.isEmpty(img)) {
                    img = roomDetailBean.screenshot_url
                }
                if (player.context != null) {
                    // 加载并显示
                    Glide.with(player.context).load(img).into(player.posterImageView)
                }
            }

            if (!bannerAdapter.videoStarted && roomDetailBean.status == 1) {
                bannerAdapter.videoStarted = true
            }
        }
    }
}
