/*
 * Treats the children inflated from XML as the content. Each status view (progress bar, empty
 * picture with tip, error text) is built on its first show, added on top at full size, and reused
 * afterwards. Every public show call passes a single status view, or null for the content, to
 * show. show makes that one visible and hides the rest.
 */
package com.evrobex.mitebex.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.evrobex.mitebex.R

/**
 * Holds a page's content (its children in the layout) and swaps it for a loading, empty or error
 * view. A tap on the error view runs the retry listener.
 */
class MultipleStatusView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val contentViews = mutableListOf<View>()
    private var retryListener: OnClickListener? = null
    private var emptyImageRes = 0

    var emptyView: View? = null
        private set
    private var errorView: View? = null
    private var loadingView: View? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Only the children present at inflation count as content. Status views added later are
        // never in this list, so show can't hide them as content.
        for (i in 0 until childCount) contentViews.add(getChildAt(i))
    }

    fun setOnRetryClickListener(listener: OnClickListener?) {
        retryListener = listener
    }

    /** The picture of the empty view. */
    fun setmEmptyViewResId(imageRes: Int) {
        emptyImageRes = imageRes
        (emptyView as? ViewGroup)?.getChildAt(0)?.let { (it as ImageView).setImageResource(imageRes) }
    }

    fun showContent() = show(null)

    fun showLoading() {
        val view = loadingView ?: ProgressBar(context).also { loadingView = it; addStatusView(it) }
        show(view)
    }

    fun showEmpty() {
        val view = emptyView ?: LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // A resource of 0 means no picture was set, and the image stays blank.
            addView(ImageView(context).apply { if (emptyImageRes != 0) setImageResource(emptyImageRes) })
            addView(TextView(context).apply {
                id = R.id.gc_center_tips
                text = "暂无数据"
                gravity = Gravity.CENTER
            })
        }.also { emptyView = it; addStatusView(it) }
        show(view)
    }

    /** The empty view for pages whose tip text the caller sets itself. */
    fun showSpecialEmpty() = showEmpty()

    fun showError() {
        val view = errorView ?: TextView(context).apply {
            text = "加载失败，点击重试"
            gravity = Gravity.CENTER
            // The listener is read at click time, so one set after the first showError still runs.
            setOnClickListener { retryListener?.onClick(it) }
        }.also { errorView = it; addStatusView(it) }
        show(view)
    }

    private fun addStatusView(view: View) {
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun show(statusView: View?) {
        contentViews.forEach { it.visibility = if (statusView == null) View.VISIBLE else View.GONE }
        // Views are matched by identity. With a null statusView every status view is hidden and
        // the content is shown.
        listOf(emptyView, errorView, loadingView).forEach { it?.visibility = if (it === statusView) View.VISIBLE else View.GONE }
    }
}
