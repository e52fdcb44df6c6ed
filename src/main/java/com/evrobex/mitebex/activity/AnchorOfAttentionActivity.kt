/*
 * Lists the anchors the user follows, page by page, with a status view that switches between
 * content, empty and error states. Opening the screen shows a loading indicator and fetches the
 * current page, and later pages are added by load-more, which also drives currentPage and pageSize
 * from the base activity. Tapping an avatar opens that anchor's live room. Tapping the follow
 * button asks for confirmation and then sends an unfollow request, whose CancelAttentionCallback
 * removes the tapped row from mAdapter, so that adapter is shared state between the two types.
 */
package com.evrobex.mitebex.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.AnchorAdapter2
import app.anchor.detail.BaseActivity
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.lzy.okgo.cache.CacheMode
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.evrobex.mitebex.R.id
import com.evrobex.mitebex.dialog.ConfirmDialog
import com.evrobex.mitebex.model.AnchorBean
import com.evrobex.mitebex.model.AnchorOfAttentionBeanResult
import com.evrobex.mitebex.model.BaseResult
import com.evrobex.mitebex.view.MultipleStatusView
import org.jetbrains.anko.internals.AnkoInternals

class AnchorOfAttentionActivity : BaseActivity() {

    lateinit var mAdapter: AnchorAdapter2
    val anchors = arrayListOf<AnchorBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492892)
        // initView must run before loadAnchors, because the response callbacks use mAdapter, and
        // reading that lateinit field before it is set throws.
        initView()
        // true makes this first request show a loading indicator and hide it when the request
        // finishes.
        loadAnchors(true)
    }

    override fun initView() {
        mAdapter = AnchorAdapter2()
        findViewById<RecyclerView>(id.recycleView)!!.layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(id.recycleView)!!.adapter = mAdapter
        mAdapter.setList(anchors)
        // Only clicks on the child views registered here reach the item child listener below.
        mAdapter.addChildClickViewIds(id.ivAvatarLive)
        mAdapter.addChildClickViewIds(id.tvAttention)
        mAdapter.setOnItemChildClickListener(OnItemChildClickListener { _, view, i ->
            val anchor = mAdapter.data[i] as AnchorBean?
            when (view.id) {
                id.ivAvatarLive -> {
                    // The room id goes to LiveDetailActivity under "room_id_key", and is null if
                    // the tapped anchor is null.
                    AnkoInternals.internalStartActivity(getContext(), LiveDetailActivity::class.java, arrayOf("room_id_key" to anchor?.roomId))
                }
                id.tvAttention -> {
                    val confirmDialog = ConfirmDialog(getContext())
                    confirmDialog.setContent("是否取消关注")
                    confirmDialog.contentTextSize = 14.0f
                    confirmDialog.setCancelText("")
                    confirmDialog.setOkText("")
                    confirmDialog.setListener(object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            // The unfollow uses this addAttention call, and the adapter position i
                            // captured at tap time tells the callback which row to remove.
                            LiveApi.instance.addAttention(getContext(),
                                    anchor!!.userId!!,
                                    CancelAttentionCallback(this@AnchorOfAttentionActivity, i, BaseResult::class.java)
                            )
                        }
                    })
                    confirmDialog.show()
                }
            }
        })
        // The pull-to-refresh gesture is switched off, so the listener below runs only if
        // refreshing is started some other way.
        findViewById<SmartRefreshLayout>(id.refreshLayout)!!.setEnableRefresh(false)
        findViewById<SmartRefreshLayout>(id.refreshLayout)!!.setOnRefreshListener {
            // Going back to page 1 makes handleData replace the whole list instead of appending to
            // it.
            currentPage = 1
            loadAnchors(false)
        }
        findViewById<SmartRefreshLayout>(id.refreshLayout)!!.setOnLoadMoreListener {
            // The page number goes up before the request, so handleData sees a page above 1 and
            // appends the rows.
            currentPage++
            loadAnchors(false)
        }
    }

    /**
     * one is true only for the first load, where the full-screen loading indicator is wanted.
     */
    fun loadAnchors(one: Boolean) {
        if (one) {
            showLoading()
        }
        val params = LinkedHashMap<String, Any>()
        params["page"] = currentPage
        params["size"] = pageSize
        // With this cache mode, handleData can run once for a cached copy and again for the
        // network reply, and on page 1 setList makes the second result replace the first.
        LiveApi.instance.postRequest(getContext(),
                "live-api/v1.5.9/attentions/getMyFollowAnchors",
                params, CacheMode.FIRST_CACHE_THEN_REQUEST,
                object : ResultCallback<AnchorOfAttentionBeanResult>(AnchorOfAttentionBeanResult::class.java) {
                    // On failure the error view is shown, load-more is switched off and the
                    // refresh is ended as failed.
                    override fun showErrorToast(code: Int?, msg: String?) {
                        super.showErrorToast(code, msg)
                        findViewById<MultipleStatusView>(id.multipleStatusView)?.showError()
                        findViewById<SmartRefreshLayout>(id.refreshLayout)!!.setEnableLoadMore(false)
                        findViewById<SmartRefreshLayout>(id.refreshLayout)!!.finishRefresh(false)
                    }

                    // Load-more stays on only while currentPage is below pages: page 2 of 3 keeps
                    // it on, page 3 of 3 turns it off, and missing data counts as 0 pages, which
                    // also turns it off.
                    override fun handleData(response: AnchorOfAttentionBeanResult) {
                        val data = response.data
                        if (data != null) {
                            if (currentPage == 1) {
                                mAdapter.setList(data.rows)
                            } else {
                                val rows = data.rows
                                if (rows != null) {
                                    mAdapter.addData(rows)
                                }
                            }
                        }
                        // The empty state is based on the adapter's data after the merge, not on
                        // this response alone, so an empty later page still shows content.
                        if (mAdapter.data.isEmpty()) {
                            findViewById<MultipleStatusView>(id.multipleStatusView)?.showEmpty()
                        } else {
                            findViewById<MultipleStatusView>(id.multipleStatusView)?.showContent()
                        }
                        // Loading more stays enabled until the last page has been reached
                        findViewById<SmartRefreshLayout>(id.refreshLayout)!!.setEnableLoadMore(currentPage < (response.data?.pages ?: 0))
                    }

                    // Both the refresh and the load-more indicators are ended here, whether the
                    // request succeeded or failed, so neither keeps spinning.
                    override fun onFinish() {
                        if (one) {
                            hideLoading()
                        }
                        findViewById<SmartRefreshLayout>(id.refreshLayout)!!.finishRefresh()
                        findViewById<SmartRefreshLayout>(id.refreshLayout)!!.finishLoadMore(true)
                    }
                })
    }
}
