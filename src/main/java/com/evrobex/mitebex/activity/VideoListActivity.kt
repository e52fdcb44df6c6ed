/*
 * Shows a video list screen whose header image and background colour come from the banner
 * configuration. loadData2 requests the video navigation data through a cached call. It then takes
 * the banner config from MMKV if one was stored, and otherwise fetches it over the network and
 * stores it there. Either way, the first banner with locationId 4 gives the top image, and its
 * redirectUrl, parsed as a colour, gives the background of cl_main. The retry action on the
 * empty-state view runs the same path again.
 */
package com.evrobex.mitebex.activity

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequestBuilder
import app.anchor.detail.BaseActivity
import app.anchor.detail.VideoNavCallback
import app.live.adapter.FragmentListPagerAdapter
import app.home.fragment.VideoListFragment
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.lzy.okgo.cache.CacheMode
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BannerResult
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.VideoNavResult
import com.evrobex.mitebex.widgets.RoundRelativeLayout
import com.evrobex.mitebex.widgets.StateView

class VideoListActivity : BaseActivity() {
    var pagerAdapter: FragmentListPagerAdapter? = null
    /**
     * The last banner configuration, either decoded from MMKV or received from the network.
     */
    var bannerResult: BannerResult? = null
    val fragments = ArrayList<VideoListFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_list)
    }

    override fun initView() {
        findViewById<RoundRelativeLayout>(R.id.rrlHomeContent)?.let {
            val radius = resources.getDimension(R.dimen.y10)
            // Builds ten values, five radii and then five zeros; for radius r the array is
            // [r,r,r,r,r,0,0,0,0,0].
            val floatList = mutableListOf<Float>()
            for (i in 0..4) floatList.add(radius)
            for (i in 0..4) floatList.add(0f)
            val roundList = floatList.toFloatArray()
            it.setRounds(radiusArray = roundList)
        }

        findViewById<StateView>(R.id.vsEmptyContentHolder)?.let {
            // A retry repeats the whole load: the navigation request and the banner lookup.
            it.setOnRetryClick {
                loadData2()
            }
        }

        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            finish()
        }
    }

    override fun loadData2() {
        val callback = VideoNavCallback(this, VideoNavResult::class.java)
        val commonParams = LiveApi.addCommonParams(null)
        LiveApi.requestCached(this, "api/v1.2/video/nav", commonParams, callback = callback, domain = LiveApi.ApiDomain.SCORE)
        // The same MMKV id is used in handleData, so the config written there is the one read back
        // here.
        val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
        // Gives null when nothing has been stored yet, which sends control to the network branch
        // below.
        bannerResult = mmkv.decodeParcelable("BANNER_CONFIG_RESULT_BEAN", BannerResult::class.java)
        val cachedResult = bannerResult
        if (cachedResult != null) {
            var colorPick: Int? = null
            cachedResult.data?.run {
                for (item in this) {
                    // Only the first banner with locationId 4 is used, because the return below
                    // ends loadData2.
                    if (item.locationId == 4) {
                        findViewById<SimpleDraweeView>(R.id.ivTopBg)?.setImageRequest(ImageRequestBuilder.newBuilderWithSource(item.imageUrl?.let { Uri.parse(it) }).build())
                        try {
                            // the banner's redirectUrl carries the background colour
                            val bgColor = item.redirectUrl
                            if (!bgColor.isNullOrBlank()) {
                                val colorString = bgColor.trim()
                                // Nine characters fits "#AARRGGBB" and "#RRGGBB". For example, "
                                // #FF3366 " trims to "#FF3366" (7 chars) and is parsed, while a
                                // longer value such as a full URL is never passed to parseColor.
                                if (colorString.length <= 9) {
                                    // parseColor throws IllegalArgumentException on an unknown
                                    // colour; the catch below keeps colorPick null in that case.
                                    colorPick = Color.parseColor(colorString)
                                }
                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // The background changes only when parsing succeeded; otherwise cl_main
                        // keeps its layout colour.
                        colorPick?.let { color ->
                            findViewById<ConstraintLayout>(R.id.cl_main)?.setBackgroundColor(color)
                        }
                        // Because run is inline, this returns from loadData2 itself, not just from
                        // the loop.
                        return
                    }
                }
            }
        } else {
            // Asks for the banners of locations 1, 4 and 5. With IF_NONE_CACHE_REQUEST, OkGo
            // serves its own cache if it has one and only then goes to the network.
            LiveApi.getBanners(getContext(), "1,4,5", CacheMode.IF_NONE_CACHE_REQUEST, object : ResultCallback<BannerResult>(BannerResult::class.java) {
                override fun onResult(result: BannerResult?) {
                    (result as BannerResult?)?.let { handleData(it) }
                }

                override fun handleData(result: BannerResult) {
                    bannerResult = result
                    val mmkv = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "CRYPT_KEY_PLACEHOLDER")
                    // Saving the config here means the next loadData2 takes the MMKV branch and
                    // skips the network call.
                    mmkv.encode("BANNER_CONFIG_RESULT_BEAN", bannerResult)
                    var colorPick: Int? = null
                    bannerResult?.data?.run {
                        for (item in this) {
                            if (item.locationId == 4) {
                                findViewById<SimpleDraweeView>(R.id.ivTopBg)?.setImageRequest(ImageRequestBuilder.newBuilderWithSource(item.imageUrl?.let { Uri.parse(it) }).build())
                                try {
                                    val bgColor = item.redirectUrl
                                    if (!bgColor.isNullOrBlank()) {
                                        val colorString = bgColor.trim()
                                        if (colorString.length <= 9) {
                                            colorPick = Color.parseColor(colorString)
                                        }
                                    }

                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                colorPick?.let { color ->
                                    findViewById<ConstraintLayout>(R.id.cl_main)?.setBackgroundColor(color)
                                }
                                // Inside handleData this return leaves only handleData, after the
                                // first matching banner.
                                return
                            }
                        }
                    }
                }
            })
        }
    }
}
