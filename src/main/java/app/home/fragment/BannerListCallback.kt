/*
 * Turns a video-list response into home banner items and shows or hides the host's banner group. A
 * success marks host.bannerLoaded before the data is handled, so a later error leaves banners that
 * are already shown in place. Without a successful load, an error hides the group.
 */
package app.home.fragment

import android.view.View
import androidx.constraintlayout.widget.Group
import app.live.adapter.HomeBannerAdapter
import app.live.util.ResultCallback
import app.live.util.TextLinkUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BannerBean
import com.evrobex.mitebex.model.VideoListResult

class BannerListCallback(
    private val host: FirstHomePagerFragment,
    resultClass: Class<VideoListResult>
) : ResultCallback<VideoListResult>(resultClass) {
    override fun onSuccess(result: VideoListResult?) {
        val response = result ?: return
        host.bannerLoaded = true
        handleData(response)
    }

    override fun showErrorToast(integer: Int?, s: String?) {
        super.showErrorToast(integer, s)
        if (!host.bannerLoaded) host.view?.findViewById<Group>(R.id.gBannerGroup)?.visibility = View.GONE
    }

    override fun handleData(response: VideoListResult) {
        val banners = response.data?.data
        // An empty or missing list hides the group, the same as an error before any load.
        if (banners.isNullOrEmpty()) {
            host.view?.findViewById<Group>(R.id.gBannerGroup)?.visibility = View.GONE
        } else {
            host.view?.findViewById<Group>(R.id.gBannerGroup)?.visibility = View.VISIBLE
            // Each entry becomes a BannerItem whose BannerBean carries the entry's image, game
            // type, id and title. Its link_url is passed through decryptLiveUrl.
            val bl = banners.map { result ->
                HomeBannerAdapter.BannerItem(2).apply {
                    banner = BannerBean(
                        0L,
                        result.image,
                        4,
                        2,
                        result.game_type,
                        result.id,
                        5,
                        null,
                        result.title,
                        TextLinkUtils.decryptLiveUrl(
                            result.link_url
                        )
                    )

                }
            }
            host.showBanners(bl)
        }
    }
}
