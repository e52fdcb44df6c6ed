// Stand-in for SVGAPlayer 2.x SVGAImageView: plays an SVGAVideoEntity for its frames at its fps,
// `loops` times (0 = forever), reporting each frame, each repeat and the end to its callback.
// The sprites are not drawn (SVGA art here is a placeholder); the view shows its own drawable.
package com.opensource.svgaplayer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.ImageView

open class SVGAImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attrs, defStyleAttr) {
    var loops = 0
    var clearsAfterStop = true
    var callback: SVGACallback? = null
    var isAnimating = false
        private set
    private var videoItem: SVGAVideoEntity? = null
    private var animator: ValueAnimator? = null

    fun setVideoItem(videoItem: SVGAVideoEntity?) {
        this.videoItem = videoItem
    }

    fun startAnimation() {
        val item = videoItem ?: return
        stopAnimation(false)
        val frames = maxOf(item.frames, 1)
        val animator = ValueAnimator.ofInt(0, frames - 1)
        animator.interpolator = LinearInterpolator()
        animator.duration = frames * 1000L / maxOf(item.fps, 1)
        animator.repeatCount = if (loops <= 0) ValueAnimator.INFINITE else loops - 1
        animator.addUpdateListener {
            val frame = it.animatedValue as Int
            callback?.onStep(frame, (frame + 1).toDouble() / frames)
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationRepeat(animation: Animator) {
                callback?.onRepeat()
            }

            override fun onAnimationEnd(animation: Animator) {
                isAnimating = false
                callback?.onFinished()
            }
        })
        this.animator = animator
        isAnimating = true
        animator.start()
    }

    fun stopAnimation() = stopAnimation(clearsAfterStop)

    /** clear would wipe the drawn frame; nothing is drawn here. */
    fun stopAnimation(clear: Boolean) {
        animator?.let {
            it.removeAllListeners()
            it.removeAllUpdateListeners()
            it.cancel()
        }
        animator = null
        isAnimating = false
    }
}
