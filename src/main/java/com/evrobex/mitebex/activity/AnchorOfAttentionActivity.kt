package com.evrobex.mitebex.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.AnchorAdapter2
import app.live.core.base.BaseLiveActivity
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

class AnchorOfAttentionActivity : BaseLiveActivity() {

    lateinit var mAdapter: AnchorAdapter2
    val anchors = arrayListOf<AnchorBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492892)
        initView()
        loadAnchors(true)
    }

    override fun initView() {
        mAdapter = AnchorAdapter2()
        findViewById<RecyclerView>(id.recycleView).layoutManager = LinearLayoutManager(getContext())
        findViewById<RecyclerView>(id.recycleView).adapter = mAdapter
        mAdapter.F(anchors)
        mAdapter.a(id.ivAvatarLive)
        mAdapter.a(id.tvAttention)
        mAdapter.n_3 = OnItemChildClickListener { _, view, i ->
            val anchor = mAdapter.b_3[i] as AnchorBean?
            when (view.id) {
                id.ivAvatarLive -> {
                    AnkoInternals.internalStartActivity(getContext(), LiveDetailActivity::class.java, emptyArray())
                }
                id.tvAttention -> {
                    val confirmDialog = ConfirmDialog(getContext())
                    confirmDialog.setContent("是否取消关注")
                    confirmDialog.contentTextSize = 14.0f
                    confirmDialog.setCancelText("")
                    confirmDialog.setOkText("")
                    confirmDialog.setListener(object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            LiveApi.instance.addAttention(getContext(),
                                    anchor!!.userId!!,
                                    CancelAttentionCallback(this@AnchorOfAttentionActivity, i, BaseResult::class.java)
                            )
                        }
                    })
                    confirmDialog.show()
                }
            }
        }
        findViewById<SmartRefreshLayout>(id.refreshLayout).B = false
        findViewById<SmartRefreshLayout>(id.refreshLayout).e0 = OnRefreshListener {
            currentPage = 1
            loadAnchors(false)
        }
        findViewById<SmartRefreshLayout>(id.refreshLayout).B {
            currentPage++
            loadAnchors(false)
        }
    }

    fun loadAnchors(one: Boolean) {
        if (one) {
            showLoading()
        }
        val params = LinkedHashMap<String, Any>()
        params["page"] = currentPage
        params["size"] = pageSize
        LiveApi.instance.postRequest(getContext(),
                "live-api/v1.5.9/attentions/getMyFollowAnchors",
                params, CacheMode.FIRST_CACHE_THEN_REQUEST,
                object : ResultCallback<AnchorOfAttentionBeanResult>(AnchorOfAttentionBeanResult::class.java) {
                    override fun showErrorToast(code: Int?, msg: String?) {
                        super.showErrorToast(code, msg)
                        findViewById<MultipleStatusView>(id.multipleStatusView)?.showError()
                        findViewById<SmartRefreshLayout>(id.refreshLayout).z(false)
                        findViewById<SmartRefreshLayout>(id.refreshLayout).s(false)
                    }

                    override fun handleData(response: AnchorOfAttentionBeanResult) {
                        val data = response.data
                        if (data != null) {
                            if (currentPage == 1) {
                                mAdapter.F(data.rows)
                            } else {
                                val rows = data.rows
                                if (rows != null) {
                                    mAdapter.d(rows)
                                }
                            }
                        }
                        if (mAdapter.b_3.isEmpty()) {
                            findViewById<MultipleStatusView>(id.multipleStatusView)?.showEmpty()
                        } else {
                            findViewById<MultipleStatusView>(id.multipleStatusView)?.showContent()
                        }
                        // Loading more stays enabled until the last page has been reached
                        findViewById<SmartRefreshLayout>(id.refreshLayout).z(response.data?.pages != currentPage)
                    }

                    override fun onFinish() {
                        if (one) {
                            hideLoading()
                        }
                        findViewById<SmartRefreshLayout>(id.refreshLayout).q()
                        findViewById<SmartRefreshLayout>(id.refreshLayout).p(true)
                    }
                })
    }
}
