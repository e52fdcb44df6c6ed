/*
 * Shows a paged list of anchor hit-rate records for the current user and opens MuckrakingActivity
 * for a tapped item. initView wires the adapter and the refresh layout's pull-to-refresh and
 * load-more listeners. Each of these paths sets pageNum and calls loadPage, which sends uid, page
 * and limit to LiveApi.getRecommendRecord. The callback replaces the list on page 1 and appends on
 * later pages, enables load-more only while a next page URL exists, and switches the status view
 * between empty, content and error.
 */
package app.home.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.live.adapter.AnchorHitRateAdapter as LiveDataAdapter
import base.BaseFragment
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.live.util.UserSession
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.MuckrakingActivity
import com.evrobex.mitebex.model.AnchorHitRateListBeanItem
import com.evrobex.mitebex.model.AnchorHitRateListBeanResult
import kotlinx.android.synthetic.main.fragment_anchor_hit_rate.*

class AnchorHitRateFragment2 : BaseFragment(R.layout.fragment_anchor_hit_rate) {

    // Assigned in initView. onItemClick and the load callback read its data list, so both rely on
    // initView having run first.
    private lateinit var liveDataAdapter: LiveDataAdapter


    // Only this first load shows the blocking loading indicator. Refresh and load-more pass false
    // and rely on the refresh layout's own animation, which onFinish stops.
    override fun loadData() {
        loadPage(true)
    }

    override fun initView() {
        liveDataAdapter = LiveDataAdapter(true)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = liveDataAdapter
        liveDataAdapter.setOnItemClickListener(this::onItemClick)
        refreshLayout.setOnRefreshListener(this::onRefresh)
        refreshLayout.setOnLoadMoreListener(this::onLoadMore)
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // position indexes the adapter's data list directly, and the cast assumes every element is
        // an AnchorHitRateListBeanItem.
        val item = liveDataAdapter.data[position] as AnchorHitRateListBeanItem
        // context is null once the fragment is detached, so the detail screen is started only
        // while attached.
        context?.apply {
            MuckrakingActivity.start(this, item)
        }
    }

    private fun onRefresh(it: RefreshLayout) {
        // Resetting to 1 makes handleData replace the list instead of appending to it.
        pageNum = 1
        loadPage(false)
    }

    private fun onLoadMore(it: RefreshLayout) {
        // The page number is advanced before the request. For example, with pages 1 and 2 shown, a
        // load-more asks for page 3, and handleData appends it.
        pageNum += 1
        loadPage(false)
    }

    /**
     * 获取主播命中率记录
     */
    fun loadPage(loadingEnabled: Boolean) {
        if (loadingEnabled) {
            showLoading()
        }
        val params = mutableMapOf<String, Any>()
        // With no user info, the null uid is turned into the text "null" by Kotlin's nullable
        // toString.
        params["uid"] = UserSession.instance.getUserInfo()?.uid.toString()
        params["page"] = pageNum
        params["limit"] = pageSize
        LiveApi.getRecommendRecord(attachedContext, 4, params, object :
            ResultCallback<AnchorHitRateListBeanResult>(AnchorHitRateListBeanResult::class.java) {

            // After an error, both gestures are disabled. Refresh is re-enabled only when a later
            // handleData receives a data payload.
            override fun showErrorToast(code: Int?, msg: String?) {
                super.showErrorToast(code, msg)
                multipleStatusView?.showError()
                refreshLayout.setEnableLoadMore(false)
                refreshLayout.setEnableRefresh(false)
            }

            override fun handleData(response: AnchorHitRateListBeanResult) {
                val data = response.data
                if (data != null) {
                    // Page 1 replaces the list, so a refresh drops every page appended before it.
                    if (pageNum == 1) {
                        liveDataAdapter.setList(data.data)
                    } else {
                        data.data?.let {
                            liveDataAdapter.addData(it)
                        }
                    }
                    // A null or empty next_page_url marks the last page. For example, "" disables
                    // load-more.
                    val hasNextPage = !data.next_page_url.isNullOrEmpty()
                    refreshLayout.setEnableLoadMore(hasNextPage)
                }

                // This checks the adapter's accumulated list, not just this response, so an empty
                // later page still leaves the content view showing.
                if (liveDataAdapter.data.isEmpty()) {
                    multipleStatusView?.showEmpty()
                } else {
                    multipleStatusView?.showContent()
                }
                // If the response has no data payload, the list and the load-more state are left
                // unchanged, but pull-to-refresh is turned off.
                refreshLayout.setEnableRefresh(response.data != null)
            }

            // The same callback serves the first load, refresh and load-more, so both refresh
            // animations are stopped here. The dialog is dismissed only if this call showed it.
            override fun onFinish() {
                if (loadingEnabled) {
                    dismissLoading()
                }
                refreshLayout.finishRefresh()
                refreshLayout.finishLoadMore(true)
            }
        })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
