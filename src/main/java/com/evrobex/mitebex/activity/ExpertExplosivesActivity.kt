/*
 * Turns a collapsing header into a three-tab ranking screen whose status bar fades in as the
 * header collapses. initView wires the back and shortcut buttons, hooks an AppBarLayout offset
 * listener, and fills a ViewPager2 with three RankFragment pages under a custom tab navigator. The
 * offset listener turns the collapse distance into an alpha that drives the second back button and
 * updateStatusBarStyle. updateStatusBarStyle tints the status bar and switches the bar icon style
 * per OS type, through public SystemUI flags, MIUI reflection or the Flyme helper.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.baidu.mobstat.StatService
import com.github.xubo.statusbarutils.OSInfo.OSType
import com.google.android.material.appbar.AppBarLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.adapter.navigator.SlideYellowLineCommonNavigator
import app.anchor.detail.BaseActivity
import app.score.adapter.FragmentListAdapter
import app.home.fragment.RankFragment
import app.live.util.OnePassLoginHelper
import app.live.util.UserSession
import common.display.statusbar.flyme.statusBar
import common.helper.device.system.os.OsTypeUtils
import app.kit.view.tab.ext.bindViewPager2
import kotlinx.android.synthetic.main.activity_expert_explosives.*
import org.jetbrains.anko.internals.AnkoInternals

/**
 * 高手爆料
 */
class ExpertExplosivesActivity : BaseActivity()  {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expert_explosives)
    }

    /**
     * Each listener and the pager setup run here, so the views from setContentView in onCreate
     * must already exist when this is called.
     */
    override fun initView() {
        ivBack?.setOnClickListener {
            finish()
        }
        ivBack2?.setOnClickListener {
            finish()
        }
        ivTab2?.setOnClickListener {
            AnkoInternals.internalStartActivity(this@ExpertExplosivesActivity, RadarListActivity::class.java, emptyArray())
        }
        ivTab3?.setOnClickListener {
            // Only a user with session info reaches the unlock record screen, and a StatService
            // event is logged first; anyone else is sent to the one-pass login flow.
            if (UserSession.instance.hasUserInfo()) {
                StatService.onEvent(
                    getContext(),
                    "Unlock",
                    "个人中心-解锁记录"
                )
                val intent = Intent(this@ExpertExplosivesActivity, UnlockRecordActivity::class.java)
                startActivity(intent)
            } else {
                OnePassLoginHelper().startOnePass(this@ExpertExplosivesActivity, false)
            }
        }
        // lineHeight is how far the bar can scroll before reaching the toolbar's minimum height,
        // and difference is the remaining distance. Example: bar height 500, minHeight 100, so
        // lineHeight 400; at verticalOffset -350, difference is 50 and alpha is (100-50)/100 =
        // 0.5; at -400, alpha reaches 1. Before the last minHeight pixels, ivBack2 is hidden and
        // the status bar reset.
        abLAppBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val minHeight = ctlCollapsingToolbarLayout.minimumHeight
            val lineHeight = abLAppBarLayout.height - minHeight
            val difference = lineHeight + verticalOffset
            if (difference < minHeight) {
                ivBack2.visibility = View.VISIBLE
                val alpha = (minHeight - difference) / minHeight.toFloat()
                ivBack2.alpha = alpha
                updateStatusBarStyle(alpha)
            } else {
                ivBack2.visibility = View.INVISIBLE
                updateStatusBarStyle(0f)
            }
        })
        // Titles and fragments are matched by position, so the three strings must stay in the same
        // order as the RankFragment indices 0, 1 and 2.
        val strings = listOf(
            getString(R.string.blue_tab),
            getString(R.string.yellow_tab),
            getString(R.string.red_tab)
        )
        val fragments = listOf(RankFragment.newInstance(0),
            RankFragment.newInstance(1),
            RankFragment.newInstance(2))
        val pagerAdapter = FragmentListAdapter(this, fragments)
        vpContentViewPager?.adapter = pagerAdapter
        // The dimension is read as a float and truncated to whole pixels before it goes to the
        // navigator with a fixed text size of 16.
        val dimensionPixelSize =
            resources.getDimension(R.dimen.ee_to_large_big_strip_height).toInt()
        miEeTitleTabs?.navigator =
            SlideYellowLineCommonNavigator(this@ExpertExplosivesActivity,
                vpContentViewPager,
                strings,
                16F,
                dimensionPixelSize)
        // Binding keeps the tab indicator and the pager selection in step in both directions.
        miEeTitleTabs?.bindViewPager2(vpContentViewPager)
    }


    /**
     * Called on every offset change with alpha from 0 to 1. Both branches set
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and clear FLAG_TRANSLUCENT_STATUS, because statusBarColor
     * only takes effect under those flags.
     */
    fun updateStatusBarStyle(alpha: Float) {
        //渐变色
        if (alpha > 0.01) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // shl and or share precedence and group left to right, so the alpha byte goes into the
            // top 8 bits over full color channels. Example: alpha 0.5 gives 127 shl 24 or 0xffffff
            // = 0x7FFFFFFF, half-transparent white.
            val calculateArgb = (255 * alpha).toInt() shl 24 or 0xffffff
            window.statusBarColor = calculateArgb
        } else {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = Color.TRANSPARENT
        }
        // Past half opacity the bar is light enough that the light-status-bar style is requested;
        // at or below it that style is removed.
        if (alpha > 0.5) {
            val type: OSType = OsTypeUtils.getOsType(this)
            val window = window
            val decorView = window.decorView
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //文字颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                decorView.systemUiVisibility =
                    decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else if (type === OSType.OS_TYPE_MIUI) {
                //小米
                val cls = window.javaClass
                // MIUI before API 23 has no public flag, so the constant and setExtraFlags are
                // looked up by reflection; on a build without them the exception is printed and
                // the bar is left as it was.
                try {
                    val layoutParams =
                        Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                    val field =
                        layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                    val darkModeFlag = field.getInt(layoutParams)
                    val m = cls.getMethod(
                        "setExtraFlags",
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    // The flag goes in as both the value and the mask, which turns the dark-mode
                    // bit on.
                    m.invoke(window, darkModeFlag, darkModeFlag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (type === OSType.OS_TYPE_FLYME) {
                //魅族修改状态栏文字颜色
                statusBar(this, true)
            } else if (type === OSType.OS_TYPE_COLOR && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // On this OS type the navigation bar flag is set instead of the status bar flag.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                //底部文字颜色
                decorView.systemUiVisibility =
                    decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        } else {
            // Mirror of the branch above: each path clears what that branch set, so crossing 0.5
            // in either direction toggles the style.
            val type: OSType = OsTypeUtils.getOsType(this)
            val window = window
            val decorView = window.decorView
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //文字颜色
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                decorView.systemUiVisibility =
                    decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            } else if (type === OSType.OS_TYPE_MIUI) {
                //小米
                val cls = window.javaClass
                try {
                    val layoutParams =
                        Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                    val field =
                        layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                    val darkModeFlag = field.getInt(layoutParams)
                    val m = cls.getMethod(
                        "setExtraFlags",
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    // Value 0 with the flag as mask clears only the dark-mode bit.
                    m.invoke(window, 0, darkModeFlag)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else if (type === OSType.OS_TYPE_FLYME) {
                //魅族修改状态栏文字颜色
                statusBar(this, false)
            } else if (type === OSType.OS_TYPE_COLOR && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                //底部文字颜色
                decorView.systemUiVisibility =
                    decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            }
        }
    }
}
