/*
 * Displays an HTML fragment passed through the intent in a web view. The title is shown on the
 * background view, and a flag toggles the share icon. start() packs the title, content and share
 * flag under the same three keys that onCreate reads back.
 */
package com.evrobex.mitebex.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import app.anchor.detail.BaseActivity
import com.evrobex.mitebex.R
import kotlinx.android.synthetic.main.activity_b10_html.*
import org.jetbrains.anko.startActivity

class HtmlActivity : BaseActivity() {
    /**
     * This header is prepended to every page; it fixes the viewport to the device width with
     * zooming disabled and caps images at the container width.
     */
    private val htmlHeader =
        "<header><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'><style>img{max-width:100%}</style></header>"

    companion object {
        fun start(context: Context, title: String?, content: String?, showShare: Boolean = false) {
            context.startActivity<HtmlActivity>("WEB_VIEW_TITLE" to title, "H5_CONTENT_TEXT" to content, "H5_SHOW_SHARE" to showShare)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_b10_html)
        // When the flag is absent it defaults to false, which hides the share icon.
        val showShare = intent.getBooleanExtra("H5_SHOW_SHARE", false)
        ivShape.visibility = if (showShare) View.VISIBLE else View.GONE
        val title: String? = intent.getStringExtra("WEB_VIEW_TITLE")
        sbvBackgroundView.setTitle(title)
        val content: String? = intent.getStringExtra("H5_CONTENT_TEXT")
        val html = StringBuilder().apply {
            append(htmlHeader)
            append(content)
        }.toString()
        // With a null base URL, relative links and resources in the content have nothing to
        // resolve against.
        dWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }
}
