/*
 * Confirms a finished exchange by showing the goods image from goodsImgKey, with a close button
 * that finishes the page.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.anchor.detail.BaseActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.evrobex.mitebex.R

/**
 * 兑换成功页面
 */
class ExchangeSuccessActivity : BaseActivity() {
    val viewCache: MutableMap<Int, View?> = mutableMapOf()

    companion object {
        val isVirtualKey = "is_virtual"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_success)
    }

    override fun initView() {
        // When is_virtual is true, the congratulation text is replaced and the send-time line is
        // hidden; a missing extra counts as false.
        intent.getBooleanExtra(isVirtualKey, false).let {
            if (it) {
                findCachedView<TextView>(R.id.tvCongratulations)?.text =
                    getString(R.string.exchange_text_19)
                findCachedView<TextView>(R.id.tvSendTime)?.visibility = View.GONE
            }
        }
        findCachedView<SimpleDraweeView>(R.id.sdvGoodsImage)?.setImageURI(
            intent.getStringExtra(
                ExchangeGoodsActivity.goodsImgKey
            )
        )
        findCachedView<TextView>(R.id.tvIKnow)?.setOnClickListener { view -> onCloseClick(view) }
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    override fun <T : View?> findCachedView(viewId: Int): T? {
        return viewCache.getOrPut(viewId) {
            findViewById<T?>(viewId)
        } as T?
    }
}
