/*
 * Pull-to-refresh header for the SmartRefreshLayout library. While the user drags, a logo grows
 * with the pull. When refreshing starts, the logo is hidden and a looping Lottie animation plays.
 * When refreshing finishes, both are hidden and the animation is cancelled. The logo returns only
 * once the header is back at offset 0, so each cycle runs through onMoving, onStartAnimator,
 * onFinish and then onMoving again.
 */
package com.evrobex.mitebex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.scwang.smart.refresh.layout.simple.SimpleComponent
import com.evrobex.mitebex.R
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout

class LoadingHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SimpleComponent(context, attrs, defStyleAttr), RefreshHeader {

    /**
     * Each callback finds its children by id, so the layout must be inflated here before any
     * callback runs.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_pulltorefresh_header, this)

    }

    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        maxDragHeight: Int
    ) {
        super.onMoving(isDragging, percent, offset, height, maxDragHeight)

        // Scale follows the pull fraction: halfway to the trigger height gives 0.5. Past the
        // trigger, with percent above 1, the logo keeps its last scale and grows no further.
        if (percent <= 1f) {
            findViewById<ImageView>(R.id.ivLoadingLogo)?.scaleX = percent
            findViewById<ImageView>(R.id.ivLoadingLogo)?.scaleY = percent
        }

        // At offset 0 the logo is made visible again, after onStartAnimator and onFinish hid it.
        if(offset == 0) {
            findViewById<ImageView>(R.id.ivLoadingLogo)?.visibility = View.VISIBLE
        }
    }

    override fun onStartAnimator(
        refreshLayout: RefreshLayout,
        height: Int,
        maxDragHeight: Int
    ) {
        findViewById<ImageView>(R.id.ivLoadingLogo)?.visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.lavLoadingAnim)?.visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.lavLoadingAnim)?.playAnimation()
        // INFINITE repeat keeps the Lottie animation looping until onFinish runs.
        findViewById<LottieAnimationView>(R.id.lavLoadingAnim)?.repeatCount = LottieDrawable.INFINITE

        // The base class is called after the animation is set up; onFinish likewise hides the
        // views first and then returns the base class's value.
        super.onStartAnimator(refreshLayout, height, maxDragHeight)
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        findViewById<ImageView>(R.id.ivLoadingLogo)?.visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.lavLoadingAnim)?.visibility = View.INVISIBLE
        findViewById<LottieAnimationView>(R.id.lavLoadingAnim)?.cancelAnimation()

        return super.onFinish(refreshLayout, success)
    }
}
