/*
 * Shows one user's predictions as a paged list. onCreate reads the name and id extras, sets the
 * title, attaches the adapter and loads page 1. Pull-to-refresh resets the page to 1 and load-more
 * increments it, and both call loadData. loadData sends uid, page and a limit of 20. Its callback
 * replaces the list on page 1 and appends to it otherwise, then turns load-more on or off from
 * next_page_url.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.ProphesyLogBeanResult
import app.anchor.detail.BaseActivity
import app.live.adapter.ProphesyLogAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import kotlinx.android.synthetic.main.activity_prophesy_user_list.*

class ProphesyUserListActivity : BaseActivity() {
    // Page sent with each request; incremented by load-more, reset to 1 by refresh, and read in
    // handleData to choose between replacing and appending.
    private var page = 1

    private var adapter: ProphesyLogAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prophesy_user_list)

        val name = intent.getStringExtra("PROPHESY_USER_NAME")
        vTitle.setTitle("${name}的预言")

        // 初始化 Adapter
        adapter = ProphesyLogAdapter()

        rvProphesy.layoutManager = LinearLayoutManager(getContext())
        rvProphesy.adapter = adapter

        // 加载数据
        loadData()

        refreshLayoutProphesy.setOnLoadMoreListener {
            // The increment happens before the request, so handleData sees page > 1 and appends
            // instead of replacing.
            page++
            loadData()
        }
        
        refreshLayoutProphesy.setOnRefreshListener { refreshLayout -> 
            page = 1
            loadData() 
        }
    }

    fun loadData() {
        val params = mutableMapOf<String, Any>()
        val uid = intent.getStringExtra("PROPHESY_USER_ID")
        params["uid"] = uid ?: ""
        params["page"] = page
        params["limit"] = 20
        
        LiveApi.getMatchPredict(getContext(), 2, params, object : ResultCallback<ProphesyLogBeanResult>(ProphesyLogBeanResult::class.java) {
            override fun handleData(t: ProphesyLogBeanResult) {
                // Only a null wrapper shows the empty state; a wrapper holding an empty list still
                // shows content.
                if (t.data == null) {
                    multipleStatusView.showEmpty()
                } else {
                    multipleStatusView.showContent()
                }

                if (page == 1) {
                    adapter?.setList(t.data?.data)
                } else {
                    t.data?.data?.let { adapter?.addData(it) }
                }

                // A missing or empty next_page_url turns load-more off, so the last page stops
                // further page increments.
                refreshLayoutProphesy.setEnableLoadMore(t.data?.next_page_url.isNullOrEmpty().not())
            }

            override fun onFinish() {
                refreshLayoutProphesy.finishRefresh()
                refreshLayoutProphesy.finishLoadMore(true)
            }

            override fun showErrorToast(code: Int?, msg: String?) {
                super.showErrorToast(code, msg)
                multipleStatusView.showError()
                // Nothing in this class turns refresh back on, so after an error the list stays in
                // the error state until the screen is reopened.
                refreshLayoutProphesy.setEnableLoadMore(false)
                refreshLayoutProphesy.setEnableRefresh(false)
            }
        })
    }
}
