/*
 * Shows a paged list of community posts whose kind and filters come from subclasses. initView
 * wires the adapter and both swipe gestures to refreshData, and loadData starts at page 1. Each
 * answer either replaces or extends communityAdapter and decides whether load-more stays on.
 * pageNum, inherited from TabFragment, carries the last page shown from one request to the next.
 */
package app.home.fragment

import androidx.recyclerview.widget.RecyclerView
import app.live.util.LiveApi
import app.live.util.ResultCallback
import com.evrobex.mitebex.R
import com.evrobex.mitebex.model.CommunityListResult
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import mitebex.community.adapter.CommunityListAdapter

/**
 * A page of community posts: LiveApi.getDiaryCommunity of getListType with getRequestParams,
 * refreshed by pulling down and paged by loading more.
 */
abstract class BaseCommunityListFragment : TabFragment(R.layout.fragment_diary_reply) {
    val communityAdapter = CommunityListAdapter()
    /**
     * Sent with every request, and also the threshold for deciding whether another page may exist.
     */
    private val size = 20

    /**
     * For example, TopicListFragment returns 0 and HotTopicsFragment returns 2.
     */
    abstract fun getListType(): Int

    abstract fun getRequestParams(): Map<String, Any?>

    /**
     * Looked up on each use through view, so before the view exists or after it is destroyed the
     * calls do nothing.
     */
    private fun refreshLayout() = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    private fun recyclerView() = view?.findViewById<RecyclerView>(R.id.rvReplyRecyclerView)

    override fun initView() {
        recyclerView()?.adapter = communityAdapter
        refreshLayout()?.setOnRefreshListener { refreshData(true) }
        refreshLayout()?.setOnLoadMoreListener { refreshData(false) }
    }

    override fun loadData() {
        refreshData(true)
    }

    open fun refreshData(isRefresh: Boolean) {
        // A refresh always asks for page 1. Load-more asks for the page after pageNum.
        val page = if (isRefresh) 1 else pageNum + 1
        @Suppress("UNCHECKED_CAST")
        val params = getRequestParams().filterValues { it != null } as Map<String, Any>
        LiveApi.getDiaryCommunity(context, getListType(), page, size, null, params,
            object : ResultCallback<CommunityListResult>(CommunityListResult::class.java) {
                override fun onResult(result: CommunityListResult?) {
                    if (page == 1 && result != null) handleData(result)
                }

                // page is captured per request, so every answer is filed under the page it asked
                // for.
                override fun handleData(response: CommunityListResult) {
                    val rows = response.data?.rows.orEmpty()
                    // pageNum only moves when an answer is handled, so a failed load-more asks for
                    // the same page again next time.
                    pageNum = page
                    if (page == 1) communityAdapter.setList(rows) else communityAdapter.addData(rows)
                    // Load-more stays on only after a full page: 20 rows keep it on, and 19 or
                    // fewer turn it off.
                    refreshLayout()?.setEnableLoadMore(rows.size >= size)
                }

                // Stops both indicators, because one callback serves both pull-to-refresh and
                // load-more.
                override fun onFinish() {
                    refreshLayout()?.finishRefresh()
                    refreshLayout()?.finishLoadMore()
                }
            })
    }

    open fun scrollToTopAndRefresh() {
        recyclerView()?.scrollToPosition(0)
        refreshData(true)
    }
}
