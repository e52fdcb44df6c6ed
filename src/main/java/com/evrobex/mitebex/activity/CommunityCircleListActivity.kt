/*
 * Shows a circle's topic pages under a header that shrinks as it collapses. onCreate sets the
 * layout and consumes system window insets on the root. initView reads a CircleTopicBean from the
 * "CIRCLE_ID" extra, hands the pager and tab indicator to CircleTopicFragment, and fills the logo,
 * title and subtitle. It loads the header background on a worker thread and registers an app bar
 * offset listener that scales, fades and moves the header views as it scrolls.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager2.widget.ViewPager2
import app.home.fragment.CircleTopicFragment
import app.anchor.detail.BaseActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.CircleTopicBean
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import net.lucode.hackware.magicindicator.MagicIndicator

class CommunityCircleListActivity : BaseActivity() {
    override fun initView() {
        // A missing or non-CircleTopicBean extra returns at once, leaving the pager unset and the
        // header empty.
        val circleBean = intent.getSerializableExtra("CIRCLE_ID") as? CircleTopicBean ?: return
        CircleTopicFragment.setupPager(
            this@CommunityCircleListActivity,
            supportFragmentManager,
            lifecycle,
            findCachedView<ViewPager2>(R.id.viewPager)!!,
            findCachedView<MagicIndicator>(R.id.miTabs)!!,
            circleBean.id
        )
        // future.get() blocks until Glide finishes, so it runs off the main thread, and the
        // drawable is applied through post on the UI thread. Any failure is only printed and the
        // app bar keeps its default background.
        Thread {
            try {
                val future = Glide.with(this).asDrawable().load(circleBean.backgroundImg).submit(Int.MIN_VALUE, Int.MIN_VALUE)
                val drawable = future.get()
                findCachedView<AppBarLayout?>(R.id.appBar)?.post {
                    findCachedView<AppBarLayout?>(R.id.appBar)?.background = drawable
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
        (findCachedView<SimpleDraweeView?>(R.id.sdvCircleLogo))?.run {
            setImageURI(circleBean.img)
        }
        (findCachedView<TextView?>(R.id.tvCircleTitle))?.run {
            text = circleBean.name
        }
        (findCachedView<TextView?>(R.id.tvCircleSubTitle))?.run {
            text = circleBean.desc
        }

        findCachedView<ImageView?>(R.id.ivBack)?.run {
            setOnClickListener { v -> finish() }
        }

        val textSize = resources.getDimension(2131165374)
        val subTitleSize = resources.getDimension(R.dimen.height_22)
        val titleSize = resources.getDimension(R.dimen.line_spacing16)
        // Ratios of the two dimensions to textSize scale how far the back button and the title
        // move per pixel of offset.
        val subTitleDiff = (subTitleSize / textSize)
        val titleDiff = (titleSize / textSize)
        (findCachedView<AppBarLayout?>(R.id.appBar))!!.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout: AppBarLayout?, verticalOffset: Int ->
            val progress = 1 - (-verticalOffset / textSize)
            // progress is 1 - (-offset / textSize): offset 0 gives 1, and with textSize 40px an
            // offset of -10 gives 0.75. It is not clamped, so collapsing further than textSize
            // takes it below 0.
            findCachedView<SimpleDraweeView?>(R.id.sdvCircleLogo)!!.apply {
                scaleX = progress
                scaleY = progress
                alpha = progress
            }
            findCachedView<TextView?>(R.id.tvCircleSubTitle)!!.apply {
                scaleX = progress
                scaleY = progress
                alpha = progress
            }
            // verticalOffset is zero or negative, so the back button moves down and the title
            // moves up as the bar collapses.
            findCachedView<ImageView?>(R.id.ivBack)!!.apply { translationY = -verticalOffset * subTitleDiff }
            findCachedView<TextView?>(R.id.tvCircleTitle)!!.apply { translationY = verticalOffset * titleDiff }
            val lp =
                findCachedView<TextView?>(R.id.tvCircleTitle)!!.layoutParams as ConstraintLayout.LayoutParams
            val defaultStart = resources.getDimension(R.dimen.height_10).toInt()
            // The start margin grows from height_10 toward height_10 plus height_30 as progress
            // falls from 1 to 0; progress 0.5 adds half of height_30.
            val adjustStart = (resources.getDimension(R.dimen.height_30) * (1 - progress)).toInt()
            lp.marginStart = defaultStart + adjustStart
            // The params are assigned back so the margin change is applied to the title.
            findCachedView<TextView?>(R.id.tvCircleTitle)!!.layoutParams = lp
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circle_list)
        ViewCompat.setOnApplyWindowInsetsListener(findCachedView<CoordinatorLayout>(R.id.clRoot)!!
        ) { v: View, insets: WindowInsetsCompat? -> insets?.consumeSystemWindowInsets() }
    }

    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Works like the other screen's lookup: found views are cached by id, misses are retried, and
     * the cast to T is unchecked.
     */
    override fun <T : View?> findCachedView(id: Int): T? {
        val cachedView: T? = viewCache[id] as T
        if (cachedView == null) {
            val v: View? = findViewById<View?>(id)
            if (v != null) {
                viewCache[id] = v
                return v as T
            } else {
                return null
            }
        }
        return cachedView
    }
}
