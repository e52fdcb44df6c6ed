/*
 * Shows the user's amount log in pages of 40 inside a SmartRefreshLayout. The first load and
 * pull-to-refresh fetch page 1, and load-more fetches currentPage + 1. The callback in loadPage
 * replaces or appends rows depending on the page, switches the empty-state view, and enables
 * load-more only while more pages remain. currentPage only moves forward after a successful
 * response, so a failed load-more asks for the same page again.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.anchor.detail.BaseActivity
import app.live.adapter.AmountLogAdapter2
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.ui.DividerDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.AmountLogListResult
import com.evrobex.mitebex.widgets.LoadingHeader
import com.evrobex.mitebex.widgets.StateView

class TransactionListActivity : BaseActivity() {
    private var adapter: AmountLogAdapter2? = null
    /**
     * Pages start at 1, and this value also decides whether loadPage replaces or appends.
     */
    private val firstPage = 1
    /**
     * In this class it is assigned only in handleData, so it names the last page that loaded
     * successfully.
     */
    override var currentPage = firstPage

    override fun initView() {
        findViewById<RecyclerView>(R.id.rvRecyclerView)?.layoutManager = LinearLayoutManager(this)
        adapter = AmountLogAdapter2(null)
        findViewById<RecyclerView>(R.id.rvRecyclerView)?.adapter = adapter
        findViewById<RecyclerView>(R.id.rvRecyclerView)?.addItemDecoration(
            DividerDecoration(
                this,
                dividerHeight = resources?.getDimension(2131165345),
                startInset = resources?.getDimension(2131165446),
                endInset = 0f,
                dividerColor = 2131099978,
                firstItemTop = resources?.getDimension(2131165662)?.toInt()
            )
        )
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshHeader(LoadingHeader(this))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            // Refresh starts again at page 1, and the callback replaces the adapter data instead
            // of adding to it.
            loadPage(firstPage)
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            loadPage(currentPage + 1)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492961)
    }

    override fun loadData2() {
        loadPage(firstPage)
    }

    private fun loadPage(page: Int) {
        // The fixed 40 is the page size sent with every request.
        LiveApi.getAmountLog(
            this,
            page,
            40,
            object : ResultCallback<AmountLogListResult>(AmountLogListResult::class.java) {
                override fun handleData(response: AmountLogListResult) {
                    // Recorded first, so the next load-more asks for page + 1.
                    currentPage = page
                    val logInfo = response.data
                    val rows = logInfo?.Logs?.rows
                    // The first page replaces the list even when rows is null; later pages append,
                    // and null rows add nothing.
                    if (page == firstPage) {
                        adapter?.setNewData(rows)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(true)
                    } else {
                        rows?.let { adapter?.addData(it) }
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(true)
                    }

                    // The empty state is judged from the adapter's whole list, not this page, so
                    // an empty later page keeps the earlier rows visible.
                    val hasData = adapter?.data?.isNotEmpty() == true
                    val stateView = findViewById<StateView?>(R.id.vsEmptyContentHolder)
                    if (hasData) {
                        stateView?.hide()
                    } else {
                        stateView?.showWithIcon()
                    }

                    // Example: with pages = 3, load-more stays on after pages 1 and 2 and turns
                    // off after page 3. A missing pages value gives 0, which turns it off.
                    val totalPage = logInfo?.Logs?.pages ?: 0
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(page < totalPage)
                }

                // On failure the refresh or load-more animation ends as failed. A failed first
                // page turns off load-more and shows the empty view. A failed later page keeps
                // load-more on, so it can be retried with the unchanged currentPage.
                override fun showErrorToast(code: Int?, message: String?) {
                    super.showErrorToast(code, message)
                    if (page == firstPage) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
                        findViewById<StateView?>(R.id.vsEmptyContentHolder)?.showEmpty()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
                    }
                }
            }
        )
    }
}
