/*
 * Binds video list rows: a title, an optional date, a league logo, a type label, and an inline
 * player with a poster whose link comes from TextLinkUtils.decryptLiveUrl. Taps on the player
 * surface go to onVideoItemClick. For most items it opens the detail screen, but when link_type is
 * 2 it hands link_url to an external viewer.
 */
package app.live.adapter

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import app.live.util.TextLinkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.VideoDetailActivity
import com.evrobex.mitebex.model.VideoItemBean
import com.evrobex.mitebex.widgets.player.VideoListPlayer
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat

class VideoListAdapter2 : BaseQuickAdapter<VideoItemBean, BaseViewHolder>(R.layout.item_domain_video) {

    private val dateFormat = SimpleDateFormat("MM月dd日 HH:mm")

    init {
        // Taps on jz_video are dispatched through the base adapter's child-click mechanism.
        addChildClickViewIds(R.id.jz_video)
    }

    override fun convert(holder: BaseViewHolder, item: VideoItemBean) {

        holder.setText(R.id.item_title,item.title)
        // gtime is in seconds, and the date view is hidden when it is null.
        item.gtime?.let {
            holder.setText(R.id.item_date,dateFormat.format(it.toLong() * 1000))
        }
        holder.setGone(R.id.item_date,item.gtime == null)

        val imageView = holder.getView<SimpleDraweeView>(R.id.iv_league_logo)
        // Only league_logo varies in this test. When a logo is set, a thumbnail suffix requesting
        // 96 by 96 is appended to its URL.
        if (item.league_logo != null && 96 != null && 96  != null && 96 !! > 0 && 96 !! > 0) {
            imageView.setImageURI(item.league_logo + "?imageMogr2/thumbnail/" + 96 + 'x' + 96)
        } else
            imageView.setImageURI( item.league_logo)


        // Types 2 and 3 have their own labels. Any other value, including null, uses the
        // collection label.
        val text = when(item.video_type){
            2 ->{
                context.getString(R.string.highlight)
            }
            3->{
                context.getString(R.string.live_replay)
            }

            else->{
                context.getString(R.string.video_type_collection)

            }
        }

        holder.setText(R.id.item_type,text)

        val jzVideo = holder.getView<VideoListPlayer>(R.id.video_player)

        val link_url = TextLinkUtils.decryptLiveUrl(item.link_url)
        jzVideo.setUp(link_url)

        Glide.with(context).load(item.suitableImage)
            .placeholder(R.mipmap.default_image).into(jzVideo.posterImageView)
        // The id and both listeners are reassigned on every bind, so a recycled player acts on the
        // current item.
        jzVideo.videoId = item.id
        jzVideo.onSurfaceContainerClick = View.OnClickListener { onVideoItemClick(item, this@VideoListAdapter2, jzVideo, it) }
        jzVideo.onStateChangeListener = VideoStateChangeListener(holder, item)

    }

    private fun onVideoItemClick(item: VideoItemBean, adapter: VideoListAdapter2, videoPlayer: VideoListPlayer, view: View) {
        try {
            // A null link_type, or any value other than 2, opens VideoDetailActivity with the id
            // and the player's current position. Only type 2 with a non-empty link_url starts an
            // ACTION_VIEW intent, and that intent uses the raw link_url rather than the
            // decryptLiveUrl result.
            if (null == item.link_type || item.link_type != 2) {
                VideoDetailActivity.launch(view, item.id.toLong(), videoPlayer.currentPositionWhenPlaying)
            } else if (!TextUtils.isEmpty(item.link_url)) {
                val adapterContext = adapter.context
                val externalUrl = item.link_url
                if (adapterContext != null && null != externalUrl) {
                    try {
                        val uri = Uri.parse(externalUrl)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        adapterContext.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }



}
