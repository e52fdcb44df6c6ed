package app.live.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.VideoItemBean
import com.evrobex.mitebex.widgets.player.VideoListPlayer

/** A row of VideoListAdapter2: its title and type labels give way to the video while it plays. */
class VideoStateChangeListener(
    private val holder: BaseViewHolder,
    private val item: VideoItemBean
) : VideoListPlayer.OnStateChangeListener {

    override fun onPlaybackStarted() = showLabels(false)

    override fun onPlaybackStopped() = showLabels(true)

    private fun showLabels(show: Boolean) {
        holder.setGone(R.id.item_title, !show)
        holder.setGone(R.id.item_type, !show)
        holder.setGone(R.id.item_date, !show || item.gtime == null)
    }
}
