/*
 * Shows a paged list of amount-log entries, with pull-to-refresh and load-more driven by a
 * SmartRefreshLayout. initView attaches both gestures to loadPage and binds an AmountLogAdapter to
 * the RecyclerView; loadData2 requests the first page. currentPage4 is the state the two gestures
 * share: refresh always asks for firstPage, and load-more asks for the page after the last one
 * that loaded. The network callback wraps each log row in an adapter item, then either replaces or
 * extends the list and settles the refresh layout's state.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anchor.detail.BaseActivity
import app.live.adapter.AmountLogAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AmountLogListBean
import com.evrobex.mitebex.model.AmountLogListResult
import com.evrobex.mitebex.widgets.LoadingHeader

class QPriceDetailActivity : BaseActivity() {
    /**
     * Changes only in onSuccess, so after a failed load-more the next attempt asks for the same
     * page again.
     */
    private var currentPage4 = 1
    private val firstPage = 1
    private lateinit var transactionAdapter: AmountLogAdapter // 明细

    // Loads one page of 40 entries; the first page replaces the list, later pages are appended
    fun loadPage(page: Int) {
        LiveApi.getAmountLog(this, page, 40, object : ResultCallback<AmountLogListResult>(AmountLogListResult::class.java) {
            override fun onFailure(code: Int?, message: String?) {
                super.onFailure(code, message)
                // A failed first page turns load-more off, because there is no list to extend; the
                // page counter is left unchanged.
                if (page == firstPage) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
                } else {
                    // A failed later page keeps load-more on so the user can retry the same page.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
                }
            }

            override fun onSuccess(response: AmountLogListResult) {
                currentPage4 = page
                val list = response.data?.Logs?.rows
                if (page == firstPage) {
                    // A null row list still replaces the data with an empty list, which brings up
                    // the empty view set in initView.
                    transactionAdapter.setList(toTransactionItems(this@QPriceDetailActivity, list))
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(true)
                } else {
                    // If a later page has no rows, nothing is appended, but the load-more state is
                    // still finished.
                    list?.let {
                        transactionAdapter.addData(toTransactionItems(this@QPriceDetailActivity, it))
                    }
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(true)
                }
                // Load-more stays enabled only while pages remain. For example, page 2 of 3
                // enables it, and page 3 of 3 disables it. A missing page count becomes 0, which
                // disables it.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(page < (response.data.Logs?.pages ?: 0))
            }
        })
    }

    override fun initView() {
        //加载下拉头布局
        findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setRefreshHeader(LoadingHeader(this))
        findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setOnRefreshListener { refreshLayout -> loadPage(firstPage) }
        findViewById<SmartRefreshLayout?>(R.id.refreshLayout)?.setOnLoadMoreListener { loadPage(currentPage4 + 1) }
        findViewById<RecyclerView>(R.id.rvQPriceItems)?.layoutManager = LinearLayoutManager(this)
        transactionAdapter = AmountLogAdapter()
        findViewById<RecyclerView>(R.id.rvQPriceItems)?.adapter = transactionAdapter
        // Shown by the adapter whenever its data is empty.
        transactionAdapter.setEmptyView(R.layout.item_user_qprice_deatail_footerview)

    }

    override fun loadData2() {
        loadPage(firstPage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_qprice_deatail_activity)
    }

    companion object {
        fun toTransactionItems(
            activity: QPriceDetailActivity,
            logs: List<AmountLogListBean.Log>?
        ): List<AmountLogAdapter.AmountLogItem> {
            val items: MutableList<AmountLogAdapter.AmountLogItem> = ArrayList()
            if (logs != null) {
                for (log in logs) {
                    // The row's userEarningsType becomes the item's integer type, and the row
                    // itself is attached for binding.
                    val item = AmountLogAdapter.AmountLogItem(log.userEarningsType.toInt())
                    item.logBean=log
                    items.add(item)
                }
            }
            return items
        }
    }
}
