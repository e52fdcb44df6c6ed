/*
 * Drives a team detail screen made of a tab strip bound to a ViewPager2 and a collapsing header.
 * The header's back button, logo and two name labels move and shrink as the app bar scrolls.
 * onCreate sets the layout, picks the header background from the subclass's isLightTheme, and
 * hooks the app bar offset to updateHeaderOnScroll. initView fills five fixed tab titles, lets
 * subclasses append more and binds the navigator to the pager. Subclasses fill fragments and then
 * call setupViewPager, which installs the pages and forwards pager events to the navigator.
 */
package app.teamdetail.page

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import app.anchor.detail.BaseActivity
import app.score.adapter.FragmentListAdapter
import base.BaseFragment
import com.evrobex.mitebex.R
import com.evrobex.mitebex.adapter.navigator.SlideBlueLineCommonNavigator
import kotlinx.android.synthetic.main.activity_team_detail.*
import app.kit.view.tab.ext.bindViewPager2

abstract class BaseTeamDetailActivity : BaseActivity() {

    val tabTitles = mutableListOf<String>()
    val fragments = mutableListOf<BaseFragment>()
    /**
     * Reads the TEAM_DETAIL_ID extra through a string template, so a missing extra becomes the
     * text "null" rather than an empty string.
     */
    var teamId = "";

    open fun addExtraTabs() {}
    abstract fun isLightTheme(): Boolean

    override fun initView() {
        teamId = "${intent.getStringExtra("TEAM_DETAIL_ID")}"
        tabTitles.add(getString(R.string.team_detail_data))
        tabTitles.add(getString(R.string.analysis_integral))
        tabTitles.add(getString(R.string.bottom_match))
        tabTitles.add(getString(R.string.competition_detail_tab_lineup))
        tabTitles.add(getString(R.string.video_type_collection))
        // Runs after the five fixed titles, so tabs added by subclasses always come after them.
        addExtraTabs()
        val iSelectTextColor = resources.getColor(R.color.color_3FAAFF)
        val iUnSelectTextColor = resources.getColor(com.tencent.qcloud.tuicore.R.color.black)
        // Gets the tabTitles list itself, with color_3FAAFF for the selected title and black for
        // unselected ones.
        val commonIndicator = SlideBlueLineCommonNavigator(
                this,
                viewPager2,
                tabTitles,
                true,
                null,
                null,
                iSelectTextColor,
                iUnSelectTextColor
            )
        miTabs.setNavigator(commonIndicator)
        miTabs.bindViewPager2(viewPager2)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any of the header views below are touched.
        setContentView(R.layout.activity_team_detail)
        val backgroundResId = if (isLightTheme()) R.drawable.team_basketball_bg else R.drawable.team_football_bg;
        rlTopBg.setBackgroundResource(backgroundResId)

        ivBack.setOnClickListener(::onBackClick)
        // Each dimension below is divided by baseY to give pixels of movement per pixel scrolled.
        // For example, a dimension of 100 over a baseY of 200 gives 0.5, so after 200 pixels of
        // scrolling that view has moved 100.
        val baseY = resources.getDimension(R.dimen.board_base_y)
        //---------------------------------------------------------------------------
        //球队logo移动位置/速度
        val footballPercentageY = resources.getDimension(R.dimen.football_percentage) / baseY
        //球队中文名移动位置/速度
        val topTitlePercentageY = resources.getDimension(R.dimen.board_top_title) / baseY
        //球队英文名移动位置/速度
        val topEnPercentageY = resources.getDimension(R.dimen.board_en_top_title) / baseY
        //---------------------------------------------------------------------------
        //球队logo X轴移动位置/速度
        val footballPercentageX = resources.getDimension(R.dimen.logo_percentage_x) / baseY
        //----------------------------------------------------------------------------
        // 终点缩放比例

        val logoTargetScale = 0.325f
        val tvTargetScale = 0.8f

        // Fires on every app bar offset change and recomputes the whole header from the current
        // offset alone, so the result never depends on earlier calls.
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout, verticalOffset: Int ->
            // 根据百分比计算新的X和Y值
            updateHeaderOnScroll(
                baseY,
                footballPercentageY,
                footballPercentageX,
                topTitlePercentageY,
                topEnPercentageY,
                logoTargetScale,// 缩放比例
                tvTargetScale,// 缩放比例
                appBarLayout,
                verticalOffset
            )
        })

    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun updateHeaderOnScroll(
        baseY: Float,
        footballPercentage: Float,
        footballPercentageX: Float,
        topTitlePercentage: Float,
        topEnPercentage: Float,
        logoTargetScale: Float,
        tvTargetScale: Float,
        appBarLayout: AppBarLayout?,
        verticalOffset: Int
    ) {
        // verticalOffset 向上滚动时为负值，取反得到滚动距离
        val offset = -verticalOffset
        // Equals 1 with the header fully open, falls linearly to 0 when offset reaches baseY, and
        // goes negative beyond that. For example, baseY 200 and offset 50 give 0.75.
        val scrollPercentage =
            1 - (offset / baseY) // 滚动比例
        // 设置 ivBack 位置
        val moveToTargetEndByHeight = offset * 0.95f
        // The back button shifts down 0.95 pixel for each pixel scrolled.
        ivBack.translationY = moveToTargetEndByHeight

        // 设置 logo 位置和缩放
        val logo2MoveSpeedY = offset * footballPercentage // LOGO Y轴移动
        val logo2MoveSpeedX = offset * footballPercentageX // LOGO x轴移动
        // 设置logo的新的百分比位置
        sdvLogo.translationY = logo2MoveSpeedY
        sdvLogo.translationX = logo2MoveSpeedX

        //-----------------------------------------------------------------------
        // 设置 LOGO 缩放比例
        // 根据当前滚动百分比计算logo的缩放比例并应用
        if (scrollPercentage > logoTargetScale) {
            // The logo's scale follows scrollPercentage until it reaches the 0.325 floor. For
            // example, baseY 200 and offset 150 give 0.25, so the logo stays at 0.325.
            sdvLogo.scaleX = scrollPercentage
            sdvLogo.scaleY = scrollPercentage
        } else {
            // 缩放比例不低于 logoTargetScale
            sdvLogo.scaleX = logoTargetScale
            sdvLogo.scaleY = logoTargetScale
        }

        // 更新 topTitle 位置和缩放
        // 类似 logo 的处理方式
        //球队中文名移动位置
        val movespeedY = offset * topTitlePercentage
        // 设置 topTitle 位置
        tvZh.translationY = movespeedY
        // 根据当前滚动百分比计算topTitle的缩放比例并应用
        if (scrollPercentage > tvTargetScale) {
            // The Chinese name uses the same clamping with a 0.8 floor. For example, offset 50 of
            // baseY 200 gives 0.75, so the label holds at 0.8.
            tvZh.scaleX = scrollPercentage
            tvZh.scaleY = scrollPercentage
        } else {
            // 缩放比例不低于 tvTargetScale
            tvZh.scaleX = tvTargetScale
            tvZh.scaleY = tvTargetScale
        }

        // 更新 topEn 位置
        //球队英文名移动位置
        val enMoveSpeedY = offset * topEnPercentage
        // 设置 topEn 位置
        tvEn.translationY = enMoveSpeedY

        // The English name is only moved, never scaled. Its sideways speed is this fixed 2.2
        // pixels per scrolled pixel rather than a dimension ratio.
        val topEnPercentageX = 2.2f
        tvEn.translationX = offset * topEnPercentageX

    }

    /**
     * Call this only after fragments has been filled, because the adapter is built from that list
     * here.
     */
    fun setupViewPager() {
        val fragmentListAdapter = FragmentListAdapter(this,fragments)
        viewPager2.adapter = fragmentListAdapter
        // Keeps every tab's page alive. The limit is the title count, which is at least five once
        // initView has run; this matters because ViewPager2 rejects a limit of zero.
        viewPager2.offscreenPageLimit = tabTitles.size
        viewPager2.requestDisallowInterceptTouchEvent(false)
        val cache: MutableMap<Int, RecyclerView> = LinkedHashMap()
        // Forwards scroll state, scroll progress and selection to the tab navigator so the
        // indicator follows swipes. Each call is skipped while the strip has no navigator.
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                miTabs.navigator?.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                miTabs.navigator?.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                miTabs.navigator?.onPageSelected(position)
            }
        }
        )
    }



}
