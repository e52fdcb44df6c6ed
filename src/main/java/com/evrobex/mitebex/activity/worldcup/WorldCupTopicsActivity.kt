/*
 * An Android screen with a collapsing header and four tabs, where each tab shows its own fragment.
 * Two rows of tab titles, one in the tab bar and one in the header, both call selectTab. selectTab
 * keeps the selection of both rows in step and creates each tab's fragment on first use. It caches
 * each fragment in a field, so going back to a tab reuses it, and currentFragment tracks the one
 * passed to switchFragment as the previous fragment. Moving the app bar cross-fades two top bars.
 * loadData2 fetches banners and keeps the last one with location 7 as the image and click target
 * of the guess-champion view.
 */
package com.evrobex.mitebex.activity.worldcup

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.adapter.HomeBannerAdapter
import base.BaseFragment
import app.anchor.detail.BaseActivity
import app.course.league.CourseLeagueFragment
import app.cup.CupFragment
import app.course.league.BestPlayerFragment
import app.course.league.SeasonProvider
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.lzy.okgo.cache.CacheMode
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BannerBean
import com.evrobex.mitebex.model.BannerResult
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.HomeDataBeanItem

class WorldCupTopicsActivity : BaseActivity(), SeasonProvider {
    private var defaultFragment: CupFragment? = null
    private var basketballFragment: CourseLeagueFragment? = null
    private var secondTeamFragment: BestPlayerFragment? = null
    private var thirdTeamFragment: BestPlayerFragment? = null
    private var currentFragment: BaseFragment? = null
    /**
     * getSeason returns only the first entry, while selectTab passes the whole list into the item
     * handed to new fragments.
     */
    private val years = listOf("2022", "2018", "2014")
    private lateinit var tabTitleViews: List<TextView>
    private lateinit var headerTitleViews: List<TextView>
    /**
     * Stays null until a banner with location 7 arrives, and a tap on the guess-champion image
     * does nothing until then.
     */
    private var guessChampionBanner: BannerBean? = null

    override fun getSeason(): String {
        return years[0]
    }

    override fun initView() {
        // Only the first tab-bar title is marked at start, to match the CupFragment shown below;
        // the header row's first title is not marked until selectTab runs.
        findViewById<TextView>(R.id.tvTabTitle1)?.isSelected = true
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener {
            finish()
        }
        // The order of these lists sets the tab index, so entry i maps to position i in selectTab;
        // the !! calls throw if the layout lacks any of these ids.
        tabTitleViews = listOf(
            findViewById(R.id.tvTabTitle1)!!,
            findViewById(R.id.tvTabTitle2)!!,
            findViewById(R.id.tvTabTitle3)!!,
            findViewById(R.id.tvTabTitle4)!!)
        headerTitleViews = listOf(
            findViewById(R.id.tvHeaderTitle1)!!,
            findViewById(R.id.tvHeaderTitle2)!!,
            findViewById(R.id.tvHeaderTitle3)!!,
            findViewById(R.id.tvHeaderTitle4)!!
        )
        // Both rows pass the same index, so a click in either row updates the selection in both.
        for (i in tabTitleViews.indices) {
            tabTitleViews[i].setOnClickListener { selectTab(i) }
        }
        for (i in headerTitleViews.indices) {
            headerTitleViews[i].setOnClickListener { selectTab(i) }
        }
        findViewById<AppBarLayout>(R.id.appBar)!!.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            val scrollAlpha = 1 - -verticalOffset / resources.getDimension(R.dimen.live_header_live_affix_height)
            // The first top bar gets scrollAlpha while the second bar and its title get the
            // complement, so one fades in as the other fades out.
            applyAlpha(findViewById<ConstraintLayout>(R.id.clTopBar1)!!, scrollAlpha)
            applyAlpha(findViewById<LinearLayout>(R.id.clTopBar2)!!, 1 - scrollAlpha)
            applyAlpha(
                findViewById<TextView>(
                    R.id.tvTitle2,
                )!!, 1 - scrollAlpha
            )
        })
        findViewById<SimpleDraweeView>(R.id.sdvGuessChampion)?.setOnClickListener {
            guessChampionBanner?.let { bean -> HomeBannerAdapter.redirect(this, bean) }
        }
        // 默认选择处理
        if (defaultFragment == null) {
            defaultFragment = CupFragment()
        }
        // Nothing is shown yet, so null is passed as the previous fragment; storing
        // currentFragment afterwards lets the first selectTab hand this fragment over as the one
        // to replace.
        switchFragment(null, defaultFragment!!)
        currentFragment = defaultFragment
    }

    fun applyAlpha(view: View, alpha: Float) {
        view.alpha = alpha
        // Below 0.05 the view is made INVISIBLE, not GONE, so it keeps its layout space but no
        // longer takes touches.
        if (alpha < 0.05) {
            view.visibility = View.INVISIBLE
        } else {
            view.visibility = View.VISIBLE
        }
    }

    override fun loadData2() {
        // With FIRST_CACHE_THEN_REQUEST, OkGo can deliver a cached result and then a network
        // result, so the handling below may run twice; each run overwrites the same view and
        // field.
        LiveApi.getBanners(this, "7", CacheMode.FIRST_CACHE_THEN_REQUEST, object : ResultCallback<BannerResult>(
            BannerResult::class.java) {
            override fun onResponse(result: BannerResult?) {
                (result as BannerResult?)?.let {
                    onSuccess(it)
                }
            }

            override fun onSuccess(response: BannerResult) {
                response.data?.let {
                    for (bannerBean in it) {
                        // Each match overwrites the last one, so the last banner with location 7
                        // wins; if none matches, the image keeps its layout visibility and the
                        // field stays null.
                        if (bannerBean.locationId == 7) {
                            findViewById<SimpleDraweeView>(R.id.sdvGuessChampion)?.visibility = View.VISIBLE
                            findViewById<SimpleDraweeView>(R.id.sdvGuessChampion)?.setImageURI(bannerBean.imageUrl)
                            guessChampionBanner = bannerBean
                        }
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_world_cup_topics)
    }

    fun selectTab(position: Int) {
        for (view in tabTitleViews) {
            view.isSelected = false
        }
        // position must be in 0..3, because any other value throws when it indexes these
        // four-element lists.
        tabTitleViews[position].isSelected = true
        for (view in headerTitleViews) {
            view.isSelected = false
        }
        headerTitleViews[position].isSelected = true
        // Built on every call but used only when a tab's fragment is first created; cached
        // fragments keep the arguments they were given then.
        val cupItem = HomeDataBeanItem(1, "75", 2, -2, "https://logo.images.example/images/f4a8ddd15b124b6cbf45cee94987a50c.png", "世界杯", "", years)
        // Position 0 and any value outside 1..3 fall to the else branch and show the CupFragment.
        var nextFragment: BaseFragment = when (position) {
            1 -> {
                if (basketballFragment == null) {
                    basketballFragment = CourseLeagueFragment().also {
                        val bundle = Bundle()
                        bundle.putBoolean("HOME_DATA_IS_BASKET_BALL", false)
                        bundle.putParcelable("HOME_DATA_TEAM_BEAN", cupItem)
                        it.arguments = bundle
                    }

                }
                basketballFragment!!
            }
            2 -> {
                if (secondTeamFragment == null) {
                    secondTeamFragment = BestPlayerFragment().also {
                        val bundle = Bundle()
                        bundle.putParcelable("HOME_DATA_TEAM_BEAN", cupItem)
                        bundle.putInt("HOME_DATA_TEAM_INDEX", 1)
                        bundle.putBoolean("HOME_DATA_TEAM_HIDE_HEADER", true)
                        it.arguments = bundle
                    }
                }
                secondTeamFragment!!
            }
            3 -> {
                if (thirdTeamFragment == null) {
                    thirdTeamFragment = BestPlayerFragment().also {
                        val bundle = Bundle()
                        bundle.putParcelable("HOME_DATA_TEAM_BEAN", cupItem)
                        // Tabs 2 and 3 use the same fragment class and differ only in this index,
                        // 1 versus 2.
                        bundle.putInt("HOME_DATA_TEAM_INDEX", 2)
                        bundle.putBoolean("HOME_DATA_TEAM_HIDE_HEADER", true)
                        it.arguments = bundle
                    }
                }
                thirdTeamFragment!!
            }
            else -> {
                if (defaultFragment == null) {
                    defaultFragment = CupFragment()
                }
                defaultFragment!!
            }
        }

        // The old fragment is passed before currentFragment is updated; reselecting the current
        // tab passes the same fragment as both arguments.
        switchFragment(currentFragment, nextFragment)
        currentFragment = nextFragment
    }
}
