package com.evrobex.mitebex.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.evrobex.mitebex.model.FlashReplaceBean

/**
 * The match situation panel: the statistics that a subclass lays out in setupView, or, when the
 * match has an animation, that animation's page in a web view over them.
 */
abstract class SituationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    var mHandler: Handler? = Handler(Looper.getMainLooper())
    private var webView: WebView? = null
    private var replaceData: List<FlashReplaceBean>? = null

    init {
        setupView(context, attrs)
    }

    abstract fun setupView(context: Context, attrs: AttributeSet?)

    /** Hosts of the animation url that are to be swapped for others (link to toLink). */
    fun setReplaceData(data: List<FlashReplaceBean>?) {
        replaceData = data
    }

    fun showUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        var target: String = url
        replaceData?.forEach { if (target.contains(it.link)) target = target.replace(it.link, it.toLink) }
        val web = webView ?: WebView(context).also {
            it.settings.javaScriptEnabled = true
            webView = it
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        web.visibility = View.VISIBLE
        web.loadUrl(target)
    }

    fun hideWebView() {
        webView?.visibility = View.GONE
    }
}
