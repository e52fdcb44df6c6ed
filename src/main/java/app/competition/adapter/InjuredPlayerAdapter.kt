/*
 * Binds one player per row with logo, name, position and reason. Logos load through Glide with a
 * RequestOptions object stored in ImageEngine.playerOptions, created on the first bind that has a
 * logo and reused by every later bind; rows without a logo get the default image.
 */
package app.competition.adapter

import android.text.TextUtils
import android.widget.ImageView
import app.live.util.ImageEngine
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.load.resource.gif.GifOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.competitiondetails.bean.InjuredStopBean

/**
 * 伤停转会适配器
 */
class InjuredPlayerAdapter : BaseQuickAdapter<InjuredStopBean, BaseViewHolder>(R.layout.item_data_injured_stop_player) {
    override fun convert(helper: BaseViewHolder, item: InjuredStopBean) {
        ImageEngine.getInstance()
        val playerLogo = item.player_logo
        val view = helper.getView<ImageView>(R.id.iv_player_logo)
        if (!TextUtils.isEmpty(playerLogo) && view != null && context != null) {
            // shared options for player logos, built once: rounded, center-cropped, no animation
            if (ImageEngine.playerOptions == null) {
                // The corner radius is read from the first context that reaches here; later binds
                // reuse that value.
                ImageEngine.playerOptions = RequestOptions()
                    .priority(Priority.NORMAL)
                    .set(GifOptions.DISABLE_ANIMATION, true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(
                        CenterCrop(),
                        RoundedCorners(context.resources.getDimensionPixelOffset(R.dimen.player_logo_radius))
                    )
            }
            // The default logo shows while loading, then the image cross-fades in over 300 ms.
            Glide.with(context).load(playerLogo)
                .apply(ImageEngine.playerOptions!!)
                .placeholder(R.mipmap.default_player_logo)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(view)
        } else if (view != null) {
            // Clearing cancels any earlier Glide request on this recycled view, so a late load
            // cannot overwrite the default logo set next.
            Glide.with(view).clear(view)
            view.setImageResource(R.mipmap.default_player_logo)
        }
        helper.setText(R.id.tv_player_name, item.player_name)
        helper.setText(R.id.tv_player_post, item.position)
        helper.setText(R.id.tv_reason, item.reason)

    }
}
