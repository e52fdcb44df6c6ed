/*
 * Builds the home screen: a strip of room-tag tabs over a ViewPager of room-list pages, a top
 * banner image with a backdrop color, and a privacy-policy prompt. initListeners starts the tag
 * request, checks whether to show the privacy dialog, and loads the banner, either from the kept
 * bannerConfig or from the network. updateTags takes a tag list and matches the page fragments,
 * pager adapter and tab navigator to it, reusing existing pages by position. The fragments list
 * outlives the view, while pagerAdapter is cleared in onDestroyView so a recreated view gets a new
 * adapter. initListeners also reruns on retry clicks and on DomainIndexChanged events, so each of
 * its steps must tolerate repeated calls.
 */
package app.home.fragment

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.viewpager.widget.ViewPager
import app.live.adapter.FragmentListPagerAdapter
import app.ui.dialog.PrivacyPolicyDialog
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.KeyAccessChecker
import com.baidu.mobstat.StatService
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.lzy.okgo.cache.CacheMode
import com.tencent.mmkv.MMKV
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BannerResult
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.DomainIndexChanged
import com.evrobex.mitebex.model.RoomTagsResult
import com.evrobex.mitebex.widgets.LinePagerIndicator
import com.evrobex.mitebex.widgets.ScaleTransitionPagerTitleView
import net.lucode.hackware.magicindicator.buildins.UIUtil
import kotlinx.android.synthetic.main.f_home.*
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import net.lucode.hackware.magicindicator.ViewPagerHelper

/**
 * The f_home views (ivTopBg, cl_main, rrlHomeContent, vsEmptyContentHolder, miTitleTabs,
 * vpHomeViewPager) come from synthetic accessors that are null while no view exists, which is why
 * they are reached through safe calls.
 */
class HomeFragment : TabFragment(R.layout.f_home) {
    /**
     * Runs three independent loads in order: the room-tag request, the privacy-dialog gate and the
     * top banner background.
     */
    override fun initListeners() {
        KeyAccessChecker.hasExKey
            ?: MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY").containsKey("is_ex_key")

        //拉取房间标签列表
        LiveApi.getRoomTags(
            getContext(),
            CacheMode.FIRST_CACHE_THEN_REQUEST,
            RoomTagsCallback(
                this,
                RoomTagsResult::class.java
            )
        )

        // The gate reads "is_ex_key" and then falls back to "is_prt_key". Each value is read from
        // MMKV only while its KeyAccessChecker slot is null, so later calls reuse the cached Boolean.
        if (KeyAccessChecker.exKeyFlag == null) {
            // A missing key decodes as false, so after this assignment the slot is non-null and
            // the !! below holds.
            KeyAccessChecker.exKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                .decodeBool("is_ex_key", false)
        }
        var showPrivacy = KeyAccessChecker.exKeyFlag!!
        if (!showPrivacy) {
            // The "is_prt_key" flag is consulted only when "is_ex_key" is false, so one true flag
            // is enough to open the gate.
            if (KeyAccessChecker.prtKeyFlag == null) {
                KeyAccessChecker.prtKeyFlag = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                    .decodeBool("is_prt_key", false)
            }
            showPrivacy = KeyAccessChecker.prtKeyFlag!!
        }
        // 未同意隐私协议时弹出隐私协议
        if (showPrivacy) {
            // Unlike the two gate flags, the agreement flag is read fresh from MMKV on every call
            // and is not cached, so agreeing stops the dialog on the next run.
            val managerKey = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
            if (!managerKey.decodeBool("agree_private_key")) {
                // The dialog is hosted by the child fragment manager, which ties it to this
                // fragment's lifecycle rather than the activity's.
                PrivacyPolicyDialog().show(
                    childFragmentManager, "private_fragment"
                )
            }
        }

        //首页背景
        val bannerResult = bannerConfig
        // With no kept result, locations "1,4,5" are fetched with IF_NONE_CACHE_REQUEST, so a
        // cached response is used when present and the network only otherwise; with a kept result,
        // no request is made.
        if (bannerResult == null) {
            LiveApi.getBanners(attachedContext,"1,4,5", CacheMode.IF_NONE_CACHE_REQUEST, object :ResultCallback<BaseResult>(BannerResult::class.java){
                // A null result here is ignored, leaving the background unchanged.
                override fun onResult(result: BaseResult?) {
                    if (result != null) {
                        handleBanners(result as BannerResult)
                    }
                }

                // This path casts without a null check and passes the result straight to
                // handleBanners.
                override fun handleData(result: BaseResult?) {
                    handleBanners(result as BannerResult)
                }

                // Keeps the result in bannerConfig for later calls, stores it in MMKV under
                // "BANNER_CONFIG_RESULT_BEAN", then applies the first banner whose location id is
                // 4.
                fun handleBanners(result: BannerResult) {
                    bannerConfig = result
                    var bannerConfigResultBean: BannerResult = result
                    val managerKey = MMKV.defaultMMKV(MMKV.SINGLE_PROCESS_MODE, "YOUR_MMKV_CRYPT_KEY")
                    managerKey.encode("BANNER_CONFIG_RESULT_BEAN", bannerConfigResultBean)
                    val bannerListResult = result.data
                    for (bannerBean in bannerListResult.orEmpty()) {
                        // Only location 4 drives the background; banners for locations 1 and 5 in
                        // the same result are skipped here.
                        if (bannerBean.getLocationId() != null && bannerBean.getLocationId() == 4) {
                            ivTopBg?.setImageRequest(
                                ImageRequestBuilder.newBuilderWithSource(
                                    if (bannerBean.getImageUrl() == null) null else Uri.parse(
                                        bannerBean.getImageUrl()
                                    )
                                ).build()
                            )

                            // 跳转地址字段用作背景颜色
                            var color: Int? = null
                            try {
                                // The redirectUrl field is reused as a color string.
                                val rgb = bannerBean.redirectUrl
                                if (!rgb.isNullOrBlank()) {
                                    val trim = rgb.trim()
                                    // The length cap admits "#RRGGBB" (7 characters) and
                                    // "#AARRGGBB" (9), so "  #FF3366 " trims to "#FF3366" and
                                    // parses, while an ordinary URL is too long and leaves color
                                    // null.
                                    if (trim.length <= 9) {
                                        color = Color.parseColor(trim)
                                    }
                                }
                            } catch (e: Exception) {
                                // A string that Color.parseColor rejects, such as "#12", throws
                                // IllegalArgumentException; it is logged and color stays null, so
                                // the background is left as it was.
                                e.printStackTrace()
                            }
                            if (color != null) {
                                val v = color!!
                                cl_main?.setBackgroundColor(v)
                            }

                            // Stops at the first location-4 banner, so later matches never
                            // override it.
                            return
                        }
                    }
                }
            })
        } else {
            // Same selection as handleBanners, applied to the kept result without storing it in
            // MMKV again.
            val bannerListResult = bannerResult.data
            for (bannerBean in bannerListResult.orEmpty()) {
                if (bannerBean.getLocationId() != null && bannerBean.getLocationId() == 4) {
                    ivTopBg?.setImageRequest(
                        ImageRequestBuilder.newBuilderWithSource(
                            if (bannerBean.getImageUrl() == null) null else Uri.parse(
                                bannerBean.getImageUrl()
                            )
                        ).build()
                    )

                    var color: Int? = null
                    try {
                        val rgb = bannerBean.redirectUrl
                        if (!rgb.isNullOrBlank()) {
                            val trim = rgb.trim()
                            if (trim.length <= 9) {
                                color = Color.parseColor(trim)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (color != null) {
                        val v = color!!
                        cl_main?.setBackgroundColor(v)
                    }

                    // Only the first location-4 banner is applied.
                    break
                }
            }
        }
    }

    /**
     * One page per tag, in tab order; index 0 holds a FirstHomePagerFragment for the leading "全部"
     * tag. The list is kept across view recreation and is the same object handed to the pager
     * adapter.
     */
    private val fragments: ArrayList<RoomListFragment> =
        arrayListOf()

    /**
     * Null means the next updateTags must build and attach a new adapter instead of notifying an
     * existing one.
     */
    private var pagerAdapter: FragmentListPagerAdapter? = null

    override fun initView() {
        // Falls back to 15f when the fragment has no context.
        val cornerRadius = context?.resources?.getDimension(
            R.dimen.common_margin_64
        ) ?: 15f

        // Each 0..4 range runs five times, so the array holds ten values: five copies of
        // cornerRadius followed by five zeros.
        val cornerRadii: MutableList<Float> = ArrayList()
        for (i in 0..4)
            cornerRadii.add(cornerRadius)
        for (i in 0..4)
                cornerRadii.add(0f)
        rrlHomeContent?.setRounds(
            cornerRadii.toFloatArray()
        )
        // Retry reruns initListeners, so tags and banner are requested again.
        vsEmptyContentHolder?.setOnRetryClick {
            onRetryClick(it)
        }
    }

    private fun onRetryClick(view: View) {
        initListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter lets updateTags attach a new one to the recreated ViewPager; the
        // fragments list itself is kept.
        pagerAdapter = null
    }

    /**
     * EventBus delivers the event on the main thread, where initListeners can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(domainIndexChanged: DomainIndexChanged) {
        initListeners()
    }

    companion object {
        @JvmStatic
        fun updateTags(home: HomeFragment, tags: List<RoomTagsResult.Tag>) {
            // In restricted mode server tags are dropped and only "全部" remains, with tag_id 100
            // instead of 0. For example, allowed tags [A, B] give [全部(0), A, B] and three pages.
            val fullTags: MutableList<RoomTagsResult.Tag> =
                if (!KeyAccessChecker.isAllowedCode1001()) ArrayList() else tags.toMutableList()

            val allTag = RoomTagsResult.Tag()
            allTag.name = "全部"
            allTag.tag_id = if (!KeyAccessChecker.isAllowedCode1001()) 100L else 0L
            fullTags.add(0, allTag)

            // First build: every page gets its tag id through the "tag_id_param" argument.
            if (home.fragments.isNullOrEmpty()) {
                val fra = FirstHomePagerFragment()
                val arguments = Bundle()
                arguments.putLong("tag_id_param", allTag.tag_id)
                fra.arguments = arguments
                home.fragments.add(fra)
                for (i in 1 until fullTags.size) {
                    val tag = fullTags[i]
                    val f = RoomListFragment()
                    val tagArguments = Bundle()
                    tagArguments.putLong("tag_id_param", tag.tag_id)
                    f.arguments = tagArguments
                    home.fragments.add(f)
                }
            } else {
                // Reconciles by position. With 4 pages and 3 tags, the first three are retagged
                // where needed and the fourth is dropped; with 2 pages and 4 tags, both are
                // retagged where needed and two new RoomListFragments are appended.
                val originSize = home.fragments.size
                val fullTagsSize = fullTags.size
                if (originSize >= fullTagsSize) {
                    val keptFragments: MutableList<RoomListFragment> = ArrayList()
                    for (i in 0 until fullTagsSize) {
                        val f = home.fragments[i]
                        val tagId = fullTags[i].tag_id
                        val oldTagId = f.tagId
                        if (oldTagId != tagId) {
                            f.tagId = tagId
                            // Only attached pages reload at once; others just carry the new tagId.
                            if (f.isAdded) {
                                f.initListeners()
                            }
                        }
                        keptFragments.add(home.fragments[i])
                    }
                    // clear plus addAll keeps the same list object, which the adapter already
                    // holds.
                    home.fragments.clear()
                    home.fragments.addAll(keptFragments)
                } else {
                    for (i in 0 until originSize) {
                        val f = home.fragments[i]
                        val tagId = fullTags[i].tag_id
                        val oldTagId = f.tagId
                        if (oldTagId != tagId) {
                            f.tagId = tagId
                            if (f.isAdded) {
                                f.initListeners()
                            }
                        }
                    }
                    for (i in originSize until fullTagsSize) {
                        val tag = fullTags[i]
                        val f = RoomListFragment()
                        val arguments = Bundle()
                        arguments.putLong("tag_id_param", tag.tag_id)
                        f.arguments = arguments
                        home.fragments.add(f)
                    }
                }
            }
            // If the fragment is not added, no adapter is made yet; the prepared fragments wait
            // for a later call.
            if (home.pagerAdapter == null) {
                if (home.isAdded) {
                    val childFragmentManager = home.childFragmentManager
                    home.pagerAdapter =
                        FragmentListPagerAdapter(home.fragments, childFragmentManager)
                    home.vpHomeViewPager?.adapter = home.pagerAdapter
                }
            } else {
                // Reassigns the list and notifies so the ViewPager picks up added or removed
                // pages.
                home.pagerAdapter?.fragments = home.fragments
                home.pagerAdapter?.notifyDataSetChanged()
            }
            var indicator = home.miTitleTabs
            // The navigator is created once per indicator; later calls only swap the tag list on
            // its adapter.
            if (indicator?.navigator == null) {
                val commonNavigator = CommonNavigator(home.getContext())
                commonNavigator.scrollPivotX = 0.65f
                val vpHomeViewPager = home.vpHomeViewPager
                commonNavigator.adapter = HomeTabAdapter(
                    vpHomeViewPager,
                    fullTags
                )
                indicator = home.miTitleTabs
                indicator?.navigator = commonNavigator
                // Binding links ViewPager scrolling to the indicator's position and selection.
                if (home.vpHomeViewPager != null) {
                    indicator = home.miTitleTabs
                    ViewPagerHelper.bind(indicator, home.vpHomeViewPager)
                } else {
                    // 布局尚未就绪时延后绑定页面切换监听
                    Handler(Looper.getMainLooper()).post { bindPageListener(home) }
                }
            } else {
                // These casts hold only for a navigator built by the branch above, with a
                // HomeTabAdapter.
                val commonNavigator =
                    home.miTitleTabs?.navigator as CommonNavigator
                val adapter = commonNavigator.adapter as HomeTabAdapter
                adapter.fullTags = fullTags
                adapter.notifyDataSetChanged()
            }
            // INVISIBLE hides the strip but keeps its layout space.
            if (!KeyAccessChecker.isAllowedCode1001()) {// 隐藏标签栏
                home.miTitleTabs?.visibility = View.INVISIBLE
            }
        }

        private fun bindPageListener(home: HomeFragment) {
            val indicator = home.miTitleTabs
            ViewPagerHelper.bind(indicator, home.vpHomeViewPager)
        }
    }

    /**
     * Supplies one title view per tag and a single line indicator to CommonNavigator; fullTags is
     * mutable so updateTags can swap it and call notifyDataSetChanged.
     */
    class HomeTabAdapter(
        private val pager: ViewPager?,
        var fullTags: List<RoomTagsResult.Tag>
    ) :
        CommonNavigatorAdapter() {
        override fun getCount(): Int {
            return fullTags.size
        }

        /**
         * Text is 21sp; when context is null both colors fall back to -1, which is opaque white as
         * an ARGB int.
         */
        override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
            val titleView = ScaleTransitionPagerTitleView(context)
            val text = fullTags[index].name
            titleView.text = text
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21f)
            titleView.normalColor = context?.resources?.getColor(R.color.common_white) ?: -1
            titleView.selectedColor = context?.resources?.getColor(R.color.common_c0dd2f) ?: -1
            val horizontalPadding = context?.resources?.getDimension(
                R.dimen.common_height_80
            )?.toInt()
            titleView.setPaddingLeftAndRight(horizontalPadding)
            // A tap jumps to the matching page with a smooth scroll, then logs a "HomeTab" event
            // to Baidu Mobile Stats with the tag name, using an empty string for a null name.
            titleView.setOnClickListener { pager?.setCurrentItem(index, true)
                val params: MutableMap<String, String> = LinkedHashMap()
                params["名称"] = text.orEmpty()
                StatService.onEvent(context, "HomeTab", "首页标签", 1, params)
            }
            return titleView
        }

        /**
         * MODE_EXACTLY draws a fixed 22dp-wide, 3dp-high line with 2dp rounded ends; the end
         * interpolator's factor 3 makes the trailing edge ease out more sharply than the leading
         * edge.
         */
        override fun getIndicator(context: Context?): IPagerIndicator {
            val indicator = LinePagerIndicator(context)
            indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
            indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
            indicator.lineWidth = UIUtil.dip2px(context, 22.0).toFloat()
            indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
            indicator.setStartInterpolator(DecelerateInterpolator())
            indicator.setEndInterpolator(DecelerateInterpolator(3.0f))
            indicator.startColor =
                context?.resources?.getColor(R.color.common_main_hh) ?: -1
            indicator.endColor =
                context?.resources?.getColor(R.color.common_main_h) ?: -1
            indicator.yOffset = UIUtil.dip2px(context, 0.0).toFloat()
            return indicator
        }
    }
}
