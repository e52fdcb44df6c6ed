/*
 * Shows the user's exchange records in a paged list with pull-to-refresh and load-more, and opens
 * the goods page for a physical item. Every load goes through loadPage. Its callback replaces the
 * list for page 1 or appends for later pages, records currentPage2, and keeps load-more on only
 * while pages remain. Refresh, the first load and a successful return from the goods page (request
 * 1005) all restart at firstPage, while load-more asks for currentPage2 + 1.
 */
package com.evrobex.mitebex.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.ExchangeAdapter
import app.anchor.detail.BaseActivity
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ExchangeManagerBean
import com.evrobex.mitebex.model.ExchangeManagerResult
import com.evrobex.mitebex.widgets.LoadingHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout

/**
 * 兑换管理页面
 */
class ExchangeManagerActivity : BaseActivity() {
    val viewCache: MutableMap<Int, View?> = mutableMapOf()

    /**
     * Set in initView; a response handled before that would throw.
     */
    lateinit var transactionAdapter: ExchangeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exchange_manager)
    }

    override fun initView() {
        findCachedView<SmartRefreshLayout>(R.id.refreshLayout)?.setRefreshHeader(LoadingHeader(this))
        findCachedView<SmartRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener {
            onRefresh(it)
        }
        findCachedView<SmartRefreshLayout>(R.id.refreshLayout)?.setOnLoadMoreListener {
            onLoadMore(it)
        }
        findCachedView<RecyclerView>(R.id.recycleView)?.layoutManager = LinearLayoutManager(this)
        transactionAdapter = ExchangeAdapter()
        findCachedView<RecyclerView>(R.id.recycleView)!!.adapter = transactionAdapter
        // The empty layout shows whenever the adapter's list is empty, including after
        // setList(null).
        transactionAdapter.setEmptyView(R.layout.activity_exchange_manager_empty_view)
        transactionAdapter.setOnItemClickListener(OnItemClickListener {
                adapter, view, position -> onItemClick(adapter, view, position)
        })
    }

    private fun onRefresh(refreshLayout: RefreshLayout) {
        loadPage(firstPage)
    }

    private fun onLoadMore(refreshLayout: RefreshLayout) {
        // currentPage2 changes only when a page loads successfully, so after a failed load-more
        // the next attempt asks for the same page again.
        loadPage(currentPage2 + 1)
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // 跳转到兑换页面
        val item = transactionAdapter.data[position] as ExchangeManagerBean
        // Items with isVirtual 1 only show a toast and open nothing.
        if (item.isVirtual == 1) {
            ToastUtils.showToast(R.string.exchange_text_20)
        } else {
            val intent = Intent(this, ExchangeGoodsActivity::class.java)
            // A blank receivedName means no address yet, so only id and image are sent and the
            // goods page opens editable. Otherwise the whole record is sent and the page shows it
            // read-only.
            if (item.receivedName.isNullOrBlank()) {
                intent.putExtra(ExchangeGoodsActivity.goodsIdKey, item.id)
                intent.putExtra(ExchangeGoodsActivity.goodsImgKey, item.img)
            } else {
                intent.putExtra("goods_info", item)
            }
            startActivityForResult(intent, 1005)
        }
    }

    val firstPage = 1
    /**
     * Last page that loaded successfully; starts at firstPage.
     */
    var currentPage2 = firstPage

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the goods page reloads the list from page 1.
        if (requestCode == 1005 && resultCode == RESULT_OK) {
            loadPage(firstPage)
        }
    }

    override fun loadData2() {
        loadPage(firstPage)
    }

    fun loadPage(page: Int) {
        val params: HashMap<String, Any> = LinkedHashMap()
        params["page"] = page // 页码
        // Fixed page size of 20 records.
        params["size"] = 20   // 每页数量
        LiveApi.postRequest(this,
            "live-api/v2.3.0/exchange/listByUser", params, null,
            object :
                ResultCallback<ExchangeManagerResult>(ExchangeManagerResult::class.java) {
                override fun handleData(response: ExchangeManagerResult) {
                    currentPage2 = page
                    val data = response.data
                    val rows = data?.rows
                    if (page == firstPage) {
                        transactionAdapter.setList(rows)
                        findCachedView<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(true)
                    } else {
                        rows?.let { transactionAdapter.addData(it) }
                        findCachedView<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(true)
                    }

                    // Load-more stays enabled while the page number is below the server's page
                    // count. Example: with pages 3, loading page 2 keeps it on and page 3 turns it
                    // off. Missing data or pages counts as 0, so load-more turns off.
                    val hasMore = page < (response.data?.pages ?: 0)
                    findCachedView<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(hasMore)
                }

                override fun showErrorToast(c: Int?, error: String?) {
                    super.showErrorToast(c, error)

                    // A failed first page disables load-more; a failed later page keeps it enabled
                    // so the user can try again. In both cases the running animation ends as
                    // failed.
                    if (page == firstPage) {
                        findCachedView<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(false)
                        findCachedView<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false)
                    } else {
                        findCachedView<SmartRefreshLayout>(R.id.refreshLayout)?.setEnableLoadMore(true)
                        findCachedView<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMore(false)
                    }
                }
            })
    }

    /**
     * Same lazy cache as the other pages: ids that were not found are looked up again.
     */
    override fun <T : View?> findCachedView(viewId: Int): T? {
        return viewCache.getOrPut(viewId) {
            findViewById<T?>(viewId)
        } as T?
    }
}
