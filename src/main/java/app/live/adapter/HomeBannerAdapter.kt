/*
 * Drives a home banner list with three row kinds, each with its own layout: image (1), video (2)
 * and live room (3). convert binds the poster, title and player for each kind. For live rows it
 * starts LiveApi.getRoomDetail, and a RoomDetailCallback fills in the play URL, heat and poster
 * when the reply arrives. Image rows react through the adapter's item click listener, while video
 * and live rows react to taps on the player background. Every tap path ends in the companion's
 * redirect, which turns banner.redirectType into a screen or an external view. videoStarted is
 * shared with RoomDetailCallback and releaseVideo.
 */
package app.live.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import app.live.util.LiveApi
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.CompetitionDetailsActivity
import com.evrobex.mitebex.activity.ExpertExplosivesActivity
import com.evrobex.mitebex.activity.LiveDetailActivity
import com.evrobex.mitebex.activity.VideoDetailActivity
import com.evrobex.mitebex.activity.WebViewActivity
import com.evrobex.mitebex.model.BannerBean
import com.evrobex.mitebex.model.RoomDetailResult
import com.evrobex.mitebex.widgets.player.BannerPlayer

class HomeBannerAdapter : BaseMultiItemQuickAdapter<HomeBannerAdapter.BannerItem, BaseViewHolder>() {
    val logTag = "HomeBannerAdapterTag"

    /**
     * Set to true by releaseVideo, by the first video bind and by RoomDetailCallback. Nothing
     * shown here sets it back to false.
     */
    var videoStarted = false

    init {
        // item types: 1 image, 2 video, 3 live room
        addItemType(1, R.layout.item_banner_image)
        addItemType(2, R.layout.item_banner_video)
        addItemType(3, R.layout.item_banner_live)
        // Registered once in init so every row reports through onItemClick. Only image rows act on
        // it, since video and live rows route their taps through setOnBgClick.
        setOnItemClickListener { adapter, view, position -> onItemClick(adapter, view, position) }
    }

    /**
     * position indexes the adapter's data list directly. Rows whose banner is null are ignored.
     */
    fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item: BannerItem = data[position]
        if (item.itemType == 1) {
            item.banner?.let { redirect(context, it) }
        }
    }

    /**
     * Releases all Jzvd players only when the current one is a BannerPlayer. If another kind of
     * player is current, nothing is released, but videoStarted is still set to true.
     */
    fun releaseVideo() {
        val current = Jzvd.CURRENT_JZVD
        if (current != null && current is BannerPlayer) {
            Jzvd.releaseAllVideos()
        }
        videoStarted = true
    }

    /**
     * Null or empty text hides the view with GONE so it takes no layout space. A null view is
     * skipped by the safe calls.
     */
    fun setTextOrHide(view: TextView?, text: String?) {
        if (!TextUtils.isEmpty(text)) {
            view?.text = text
            view?.visibility = View.VISIBLE
        } else {
            view?.visibility = View.GONE
        }
    }

    override fun convert(holder: BaseViewHolder, item: BannerItem) {
        // When banner is null the row is not bound, so a recycled view keeps what it last showed.
        item.banner?.let {
            when (item.itemType) {
                1 -> {
                    val imageView = holder.getView<SimpleDraweeView>(R.id.sdv_cover)
                    imageView.setImageURI(it.imageUrl)
                    holder.setText(R.id.tv_title, it.title)
                }
                2 -> {
                    setTextOrHide(holder.getView(R.id.tv_title), it.title)
                    val video: BannerPlayer = holder.getView(R.id.banner_player)
                    if (video != null) {
                        video.showBottomPro = true
                    }
                    // A null jzDataSource means this player has never been set up. setUp is called
                    // only then or when the URL differs, so rebinding the same banner does not
                    // call setUp again.
                    val dataSource = video.jzDataSource
                    if (dataSource == null) {
                        Log.i(logTag, "create video JZDataSource:${it.videoUrl}")
                        video.setUp(it.videoUrl)
                        if (!videoStarted) {
                            videoStarted = true
                        }
                    } else {
                        val existUrl = dataSource.currentUrl
                        // The stored URL is compared as a string. For example, a player holding
                        // "a.mp4" rebound to "b.mp4" is set up again, while "a.mp4" to "a.mp4" is
                        // left alone.
                        if (existUrl?.toString() != it.videoUrl) {
                            video.setUp(it.videoUrl)
                        }
                    }
                    if (video.context != null) {
                        Glide.with(video.context).load(it.imageUrl).into(video.posterImageView)
                    }

                    video.setOnBgClick { v: View ->
                        onPlayerClickRedirect(video, it, v)
                    }
                }
                3 -> {
                    setTextOrHide(holder.getView(R.id.tv_title), it.title)

                    val video: BannerPlayer = holder.getView(R.id.banner_player)

                    if (video.context != null) {
                        Glide.with(video.context).load(it.imageUrl).into(video.posterImageView)
                    }

                    // An exception while reading redirectId is printed and leaves rId null, which
                    // skips the room fetch below.
                    var rId: Long? = null
                    try {
                        rId = it.redirectId
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // Null or 0 means there is no room. roomId is stored on the player before the
                    // request, so rebinding the same room, even while the reply is pending, fires
                    // no second request.
                    if (rId != null && rId != 0L) {
                        if (rId != video.roomId) {
                            video.roomId = rId
                            // The callback keeps the player, banner, adapter and holder so it can
                            // fill this row when the reply arrives.
                            LiveApi.getRoomDetail(video.context, rId, RoomDetailCallback(video, it, this, holder, RoomDetailResult::class.java))
                        }
                    }
                    video.setOnBgClick { v: View ->
                        onPlayerBgRedirect(video, it, v)
                    }
                }
                else -> {}
            }
        }
    }

    class BannerItem(override val itemType: Int) : MultiItemEntity {
        var banner: BannerBean? = null
    }

    companion object {
        /**
         * Takes the context from the player rather than from the tapped view.
         */
        fun onPlayerClickRedirect(player: BannerPlayer, banner: BannerBean, v: View) {
            val context = player.context
            redirect(context, banner)
        }

        fun onPlayerBgRedirect(player: BannerPlayer, banner: BannerBean, v: View) {
            val context = player.context
            redirect(context, banner)
        }

        /**
         * Opens the URL with ACTION_VIEW. A null context or URL does nothing, and any exception
         * thrown while starting the activity is printed and swallowed.
         */
        fun openUrl(context: Context?, url: String?) {
            try {
                if (context != null && url != null) {
                    val uri = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    context.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Maps redirectType to a target: 0 does nothing, 1 opens the web view, 2 opens an external
         * view, 3 opens a live room, 4 opens a match, 5 opens a video and 8 opens the expert
         * screen. Other values do nothing. Any exception while launching is printed and swallowed.
         */
        fun redirect(context: Context, banner: BannerBean) {
            try {
                when (banner.redirectType) {
                    0 -> return
                    1 -> if (!TextUtils.isEmpty(banner.redirectUrl)) {
                        var redirectUrl = banner.redirectUrl
                        // A URL containing "platformConvention" gets channel=Official added
                        // through LiveApi.buildUrlWithParams. Other URLs reach WebViewActivity
                        // unchanged.
                        if (redirectUrl != null && redirectUrl!!.contains("platformConvention")) {
                            val params: MutableMap<String, String> = HashMap()
                            params += "channel" to "Official"
                            redirectUrl = LiveApi.buildUrlWithParams(banner.redirectUrl!!, params)
                        }
                        WebViewActivity.start(context, redirectUrl, null)
                    }
                    2 -> if (!TextUtils.isEmpty(banner.redirectUrl)) {
                        openUrl(context, banner.redirectUrl)
                    }
                    3 -> {
                        val rid = banner.redirectId
                        // A redirectId of 0 falls back to opening redirectUrl externally, and only
                        // if it is non-empty.
                        if (rid != 0L) {
                            val intent = Intent(context, LiveDetailActivity::class.java)
                            intent.putExtra("room_id_key", rid)
                            context.startActivity(intent)
                        } else {
                            if (!TextUtils.isEmpty(banner.redirectUrl)) {
                                openUrl(context, banner.redirectUrl)
                            }
                        }
                    }
                    4 -> {
                        var toInfoDetail = false
                        // A URL holding both "match_id" and "match_type" opens externally.
                        // Otherwise CompetitionDetailsActivity gets redirectId and matchType.
                        if (banner.redirectUrl != null
                                && banner.redirectUrl!!.contains("match_id")
                                && banner.redirectUrl!!.contains("match_type")) {
                            toInfoDetail = true
                        }
                        if (toInfoDetail) {
                            openUrl(context, banner.redirectUrl)
                        } else {
                            CompetitionDetailsActivity.start(context, banner.redirectId, banner.matchType, null)
                        }
                    }
                    5 -> {
                        val intent = Intent(context, VideoDetailActivity::class.java)
                        intent.putExtra("video_id_key", banner.redirectId)
                        context.startActivity(intent)
                    }
                    8 -> {
                        val prophesyIntent = Intent(context, ExpertExplosivesActivity::class.java)
                        context.startActivity(prophesyIntent)
                    }
                    else -> {}
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
