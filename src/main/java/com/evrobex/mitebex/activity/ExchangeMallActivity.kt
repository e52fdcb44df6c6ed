/*
 * Lists the prizes a user can redeem together with their balance, and starts an exchange when a
 * prize row is tapped. loadData2 fills ctvPrice and prizeAdapter from the prizes endpoint, and
 * initView binds the adapter and the click listeners. onResume reloads only when needRefresh has
 * been set. The exchange response goes to ExchangeResultCallback along with the tapped prize.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.PrizeAdapter
import app.anchor.detail.BaseActivity
import app.anchor.detail.ExchangeResultCallback
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.UserSession
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.model.DoExchangeResult
import com.evrobex.mitebex.model.ExchangePrizesResult
import com.evrobex.mitebex.view.CustomTextView

/**
 * 兑换商城
 */
class ExchangeMallActivity : BaseActivity() {
    val viewCache: MutableMap<Int, View?> = mutableMapOf()

    /**
     * One-shot flag: onResume clears it before reloading, so each setting causes one reload.
     */
    var needRefresh = false

    /**
     * Shared by the list view and onPrizeItemClick, which reads the tapped prize from its data by
     * position.
     */
    val prizeAdapter = PrizeAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_mall)
    }

    override fun loadData2() {
        val callback = object :
            ResultCallback<ExchangePrizesResult>(ExchangePrizesResult::class.java) {
            override fun handleData(response: ExchangePrizesResult) {
                // A response without data leaves the balance and the list unchanged; a null
                // userAmount sets the text to null.
                val data = response.data ?: return
                findCachedView<CustomTextView>(R.id.ctvPrice)?.text = data.userAmount?.toString()
                prizeAdapter.setList(
                    data.prizes
                )
            }
        }
        // A signed-in user always gets a fresh POST; otherwise the cached request is used for the
        // same path.
        if (UserSession.instance.hasUserInfo()) {
            LiveApi.postRequest(this, "live-api/v2.3.0/exchange/prizes", null, null, callback)
        } else {
            LiveApi.requestCached(this, "live-api/v2.3.0/exchange/prizes", null, null, callback)
        }
    }

    override fun initView() {
        findCachedView<TextView>(R.id.tvExchangeManagement)?.setOnClickListener {
            openExchangeManagement(it)
        }
        findCachedView<RecyclerView>(R.id.rvExchangeGoodsList)?.adapter = prizeAdapter
        findCachedView<RecyclerView>(R.id.rvExchangeGoodsList)?.layoutManager =
            LinearLayoutManager(this)
        // Only child clicks are listened for, so onPrizeItemClick filters on the child view's id.
        prizeAdapter.setOnItemChildClickListener(OnItemChildClickListener {
                adapter, view, position ->
            onPrizeItemClick(adapter, view, position)
        })
    }

    override fun onResume() {
        super.onResume()
        if (needRefresh) {
            needRefresh = false
            loadData2()
        }
    }


    private fun openExchangeManagement(view: View) {
        startActivity(Intent(this, ExchangeManagerActivity::class.java))
    }

    private fun onPrizeItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Only a tap on the row starts an exchange. A prize whose id is null sends no
        // request.
        if (view.id == R.id.view_bg) {
            showLoading()
            val prize = prizeAdapter.data[position]
            val prizeId = prize.id
            prizeId?.let {
                // The request body holds only prizeId.
                val params: HashMap<String, Any> = LinkedHashMap()
                params["prizeId"] = it
                LiveApi.postRequest(this,
                    "live-api/v2.3.0/exchange/exchange", params, null,
                    ExchangeResultCallback(
                        this, prize, DoExchangeResult::class.java
                    ))
            }
        }
    }

    override fun <T : View?> findCachedView(viewId: Int): T? {
        return viewCache.getOrPut(viewId) {
            findViewById<T?>(viewId)
        } as T?
    }
}
