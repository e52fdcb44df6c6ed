/*
 * Opens a web page in a DWebView under a title header, with the URL and title taken from intent
 * extras or else from query parameters of the intent's data URI. initView enables JavaScript and
 * related settings and installs two clients. One cancels loads with SSL errors and keeps link
 * navigation inside the same view. The other drives the progress bar and fills the header from the
 * page title when no title was given. A long press on an image opens a dialog. Saving downloads
 * the file with Glide on a background thread and inserts it into MediaStore; copying puts the
 * image URL on the clipboard. start builds the launching intent with the extra keys that initView
 * reads.
 */
package com.evrobex.mitebex.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import app.anchor.detail.BaseActivity
import app.ui.dialog.SingleChoiceDialog
import app.live.util.ToastHelper
import app.live.util.ToastUtils
import com.evrobex.mitebex.R
import com.evrobex.mitebex.widgets.SettingBackgroundView
import com.evrobex.mitebex.widgets.dsbridge.DWebView
import java.io.File

open class WebViewActivity : BaseActivity() {
    /**
     * Once this is non-empty, page titles reported by onReceivedTitle no longer replace the
     * header.
     */
    var webTitle: String? = null
    val logTag = "WebView"
    override fun initView() {
        val settings = findViewById<DWebView>(R.id.dWebView)?.settings
        webTitle = intent.getStringExtra("WEB_VIEW_TITLE")
        if (TextUtils.isEmpty(webTitle)) {
            try {
                // getQueryParameter throws UnsupportedOperationException on an opaque URI, which
                // the catch absorbs and leaves the title empty. For a hierarchical URI with
                // ?title=Help, the title is "Help".
                webTitle = intent.data?.getQueryParameter("title")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (!TextUtils.isEmpty(webTitle)) {
            // The isEmpty check above ensures webTitle is non-null here.
            findViewById<SettingBackgroundView>(R.id.sbvBackgroundView)?.setTitle(webTitle!!)
        }

        settings?.run {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            pluginState = WebSettings.PluginState.ON
            allowFileAccess = true
            loadWithOverviewMode = true
            useWideViewPort = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            // The second assignment overrides the first, so the page loads with LOAD_DEFAULT
            // caching.
            cacheMode = WebSettings.LOAD_DEFAULT

            val inAppWebViewClient = InAppWebViewClient()
            // The clients are set on the view itself, not on settings, even though the calls sit
            // inside this block.
            findViewById<DWebView>(R.id.dWebView)?.webChromeClient = ProgressWebChromeClient()
            findViewById<DWebView>(R.id.dWebView)?.webViewClient = inAppWebViewClient
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        // The URL follows the same rule as the title: the extra first, then the url query
        // parameter of the data URI.
        var webUrl = intent.getStringExtra("WEB_VIEW_URL_KEY")
        if (TextUtils.isEmpty(webUrl)) {
            try {
                webUrl = intent.data?.getQueryParameter("url")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // With no URL from either source, nothing is loaded.
        webUrl?.let {
            findViewById<DWebView>(R.id.dWebView)?.loadUrl(it)
        }

        findViewById<DWebView>(R.id.dWebView)?.setOnLongClickListener(longClickListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
    }

    inner class InAppWebViewClient : WebViewClient() {
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Refuse pages whose SSL certificate fails validation
            handler.cancel()
        }

        /**
         * Every link is loaded into this same view, and returning true stops the default handling
         * of that navigation.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            return true
        }
    }

    inner class ProgressWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            Log.i(logTag, "newProgress:$newProgress")
            // Progress runs from 0 to 100. Values below 100 show the bar at that value, and 100
            // hides it.
            if (newProgress >= 100) {
                findViewById<ProgressBar>(R.id.pbSubTitleProgressBar)?.visibility = View.GONE
            } else {
                findViewById<ProgressBar>(R.id.pbSubTitleProgressBar)?.visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.pbSubTitleProgressBar)?.progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // The page's own title fills the header only when the intent supplied none.
            if (TextUtils.isEmpty(webTitle)) {
                findViewById<SettingBackgroundView>(R.id.sbvBackgroundView)?.setTitle(title)
            }
        }
    }

    /**
     * The listener returns false in every case, so the long press is never marked as consumed.
     */
    val longClickListener = View.OnLongClickListener { view ->
        val result: WebView.HitTestResult = findViewById<DWebView>(R.id.dWebView)!!.hitTestResult
        if (result.type == WebView.HitTestResult.IMAGE_TYPE) {
            //获取到图片的url
            val imageUrl = result.extra
            if(imageUrl.isNullOrEmpty()) return@OnLongClickListener false
            val title = getString(R.string.long_press_image)
            // The order of these options gives the positions handled in onItemSelected: 0 saves, 1
            // copies.
            val ss = arrayOf(
                    getString(R.string.web_view_save_to_album),
                    getString(R.string.web_view_copy_img)
            )
            val listDialog = SingleChoiceDialog(this@WebViewActivity, title, ss)
            listDialog.listener = object : SingleChoiceDialog.ItemSelectedListener {
                override fun onItemSelected(position: Int) {
                    when (position) {
                        0 -> {
                            // The download runs on its own thread because target.get() blocks
                            // until Glide finishes.
                            Thread {
                                val target = try {
                                    // Int.MIN_VALUE is Glide's Target.SIZE_ORIGINAL, so the file
                                    // is fetched at its original size.
                                    Glide.with(view).asFile().load(imageUrl).submit(Int.MIN_VALUE, Int.MIN_VALUE)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    return@Thread
                                }
                                try {
                                    val file = target.get()
                                    val name = file.name
                                    // Toasts are posted to the main looper because this code runs
                                    // on the worker thread.
                                    val mainHandler = Handler(Looper.getMainLooper())
                                    try {
                                        // insertImage returns the new entry's URI string, or null
                                        // when the insert failed, which picks the toast below.
                                        val inserted = MediaStore.Images.Media.insertImage(contentResolver, file.absolutePath, name, null)
                                        mainHandler.post { if (inserted != null) ToastHelper.showSaveSuccess() else ToastHelper.showSaveFailure() }
                                    } catch (e: Exception) {
                                        mainHandler.post(ToastHelper::showSaveFailure)
                                        e.printStackTrace()
                                    }
                                    // 最后通知图库更新
                                    this@WebViewActivity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(file.path))))
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }.start()
                        }

                        1 -> {
                            try {
                                val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                // The image URL is copied as plain text, not the image data.
                                cmb.setPrimaryClip(ClipData.newPlainText("web_view_url", imageUrl))
                                ToastUtils.showToast(R.string.copy_local_address_success)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            listDialog.show()
        }
    false}

    companion object {
        /**
         * Puts the URL and title in the extras initView reads first. A null URL leaves the intent
         * with no data URI to fall back on, so no page loads.
         */
        fun start(context: Context, url: String?, title: String?) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("WEB_VIEW_URL_KEY", url)
            intent.putExtra("WEB_VIEW_TITLE", title)
            context.startActivity(intent)
        }
    }
}
