/*
 * Opens a bridged page in the inherited web view: it enables remote debugging only for debuggable
 * builds, registers a JsBridge, clears the cache, then loads a page chosen from the intent extras.
 * If the intent asks for it, a share button opens a share dialog and logs a share event.
 */
package com.evrobex.mitebex.view.h5

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View

import com.baidu.mobstat.StatService
import com.tencent.jg.R
import com.evrobex.mitebex.activity.WebViewActivity
import com.evrobex.mitebex.dialog.ShareDialogFragment
import com.evrobex.mitebex.utils.DomainManager
import com.evrobex.mitebex.widgets.dsbridge.DWebView

import app.bridge.JsBridge

import kotlinx.android.synthetic.main.activity_web_view.*

class H5Activity : WebViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra and an explicit zero both mean no room.
        val roomId: Long = intent.getLongExtra("H5_ROOM_ID", 0)
        val url: String?
        DWebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        val jsBridge = JsBridge(this)
        // Register the bridge object under the default (empty) namespace
        dWebView.namespaceInterfaces.put("", jsBridge)
        dWebView.clearCache(true)
        dWebView.bridgeEnabled = true

        if (roomId == 0L) {
            url = intent.getStringExtra("WEB_VIEW_URL_KEY")
            // A null WEB_VIEW_URL_KEY falls back to the plain plate page.
            dWebView.loadUrl(url ?: "${DomainManager.instance.h5WebUrl}/plate")
        } else {
            // For example, room 42 loads the plate page with roomId=42.
            dWebView.loadUrl("${DomainManager.instance.h5WebUrl}/plate?roomId=$roomId")
        }
        val bean = ShareDialogFragment.ShareBean.create(
            "${getContext()?.getString(R.string.app_name)}是专业体育赛事直播平台",
            "${DomainManager.instance.h5WebUrl}/plate?share=true",
            "${getContext()?.getString(R.string.app_name)}是专业体育赛事直播平台",
            DomainManager.instance.logoUrl)
        // Unless H5_SHOW_SHARE is true, the button keeps its layout visibility and has no click
        // listener.
        if (intent.getBooleanExtra("H5_SHOW_SHARE", false)) {
            ivShape.visibility = View.VISIBLE
            ivShape.setOnClickListener {
                ShareDialogFragment.newInstance(bean).show(supportFragmentManager, "share_fragment")
                StatService.onEvent(getContext(), "Share", "分享给好友")
            }
        }
    }

}
