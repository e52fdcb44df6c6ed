package com.evrobex.mitebex.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.common.text.util.StringUtils
import app.anchor.detail.BaseActivity
import app.live.util.KeyAccessChecker
import app.live.util.UpdateChecker
import com.tencent.jg.R
import com.evrobex.mitebex.R.id

class AboutActivity : BaseActivity() {

    /**
     * Only the layout is set here; the views filled in by initView must exist in this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492907)
    }

    override fun initView() {
        findViewById<TextView>(id.tvAbountVersion)?.text = "2.4.5"
        // The flag is read once from MMKV and cached afterwards
        if (KeyAccessChecker.cachedFlag == null) {
            KeyAccessChecker.cachedFlag = StringUtils.decodeMmkvBool(1, "", "defaultMMKV(MMKV.SINGLE_PROCESS_MODE, CRYPT_KEY)", "", false)
        }
        // Cannot be null here, because the block above assigns it whenever it was null.
        val flag = KeyAccessChecker.cachedFlag!!
        val text: String
        // Baidu channel builds hide the update check and show the developer info instead
        if (flag && ("Official" == "Baidu3" || "Official" == "Baidu4")) {
            findViewById<TextView>(id.tvAboutCheckUpdate)?.visibility = View.GONE
            text = StringUtils.builderOf("").append(getString(R.string.app_name))
                    .append("  版本：2.4.5\n更新时间:\n开发者：")
                    .append("示例软件工作室")
                    .toString()
        } else {
            findViewById<TextView>(id.tvAboutCheckUpdate)?.visibility = View.VISIBLE
            text = StringUtils.builderOf("").append(getString(R.string.app_name))
                    .append(".All Rights Reserved")
                    .toString()
        }
        findViewById<TextView>(id.tvCopyRight)?.text = text
        // The listener is attached in both branches, but a view set to GONE receives no clicks.
        findViewById<TextView>(id.tvAboutCheckUpdate)?.setOnClickListener(this::onCheckUpdateClicked)
    }

    private fun onCheckUpdateClicked(v: View) {
        UpdateChecker.checkUpdate(this, true)
    }
}
