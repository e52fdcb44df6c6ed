/*
 * Shows a paged list of community diary replies for the user whose id is in the "expert_id"
 * argument, inside a pull-to-refresh layout. Refresh, pull-up and the empty view all go through
 * loadReplies, which posts uid, page and size and hands the response to a callback built for that
 * page. The callback fills or extends the adapter and closes the refresh or load-more gesture. It
 * keeps load more on while the server's page is below its page count, and stores the page in
 * currentPage so the next pull-up asks for the one after it.
 */
package app.home.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.CircleDynamicDetailActivity
import com.evrobex.mitebex.model.DiaryReplyOfCommunityByUid
import com.evrobex.mitebex.model.DiaryReplyOfCommunityByUidResult
import com.evrobex.mitebex.widgets.LoadingHeader
import base.BaseFragment
import mitebex.community.adapter.DiaryReplyAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.ui.DividerDecoration

class DiaryReplyFragment : BaseFragment(R.layout.fragment_diary_reply) {

    /**
     * Last page the callback applied; only the callback updates it, so after a failed pull-up the
     * next one asks for the same page again.
     */
    private var currentPage = FIRST_PAGE

    private lateinit var communityItemAdapter: DiaryReplyAdapter

    override fun initView() {
        (view?.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout?)?.setRefreshHeader(LoadingHeader(requireContext()))
        (view?.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout?)?.setOnRefreshListener { loadReplies(FIRST_PAGE) }
        (view?.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout?)?.setOnLoadMoreListener(OnLoadMoreListener { loadReplies(currentPage + 1) })

        communityItemAdapter = DiaryReplyAdapter()
        (view?.findViewById<View>(R.id.rvReplyRecyclerView) as RecyclerView?)?.layoutManager = LinearLayoutManager(context)
        (view?.findViewById<View>(R.id.rvReplyRecyclerView) as RecyclerView?)?.adapter = communityItemAdapter
        (view?.findViewById<View>(R.id.rvReplyRecyclerView) as RecyclerView?)?.addItemDecoration(DividerDecoration(context, resources.getDimension(R.dimen.home_split_line), 0f, 0f, R.color.list_divider, null, null, true))

        // Shown by the adapter when it holds no rows; tapping it reloads the first page.
        val emptyView = LayoutInflater.from(attachedContext).inflate(R.layout.fragment_empty_view_transparent, null)
        emptyView.findViewById<TextView>(R.id.tvTips)!!.setText(R.string.text_no_communicate)
        emptyView.setOnClickListener {
            loadReplies(FIRST_PAGE)
        }
        communityItemAdapter.setEmptyView(emptyView)
        // Only taps on the cvAnchorCommunity child open the detail screen; other child clicks do
        // nothing.
        communityItemAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.cvAnchorCommunity) {
                val intent = Intent(context, CircleDynamicDetailActivity::class.java)
                // Bundle.getLong gives 0 for a missing key, so ANCHOR_ID is set whenever arguments
                // exist and is left out only when there are none.
                arguments?.getLong("expert_id")?.let {
                    intent.putExtra("ANCHOR_ID", it)
                }
                // The detail screen opens for the reply's parentId, and the cast expects every
                // adapter item to be a DiaryReplyOfCommunityByUid.
                intent.putExtra("CIRCLE_ID", (adapter.data.get(position) as DiaryReplyOfCommunityByUid).parentId)
                context?.startActivity(intent)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initListeners() {
        loadReplies(FIRST_PAGE)
    }

    override fun loadData() {

    }

    private fun loadReplies(page: Int) {
        // Without arguments no request is sent, so no callback runs to close a refresh or
        // load-more gesture.
        val uid = arguments?.getLong("expert_id") ?: return

        // The callback captures page, so each branch below knows whether it answers a refresh or a
        // pull-up.
        val callback = object : ResultCallback<DiaryReplyOfCommunityByUidResult>(DiaryReplyOfCommunityByUidResult::class.java) {
            override fun showErrorToast(code: Int?, msg: String?) {
                super.showErrorToast(code, msg)
                // A failed first page turns load more off, while a failed later page leaves it on
                // so the user can pull up again for the same page.
                if (page == FIRST_PAGE) {
                    (view?.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout?)?.setEnableLoadMore(false)
                    (view?.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout?)?.finishRefresh(false)
                } else {
                    (view?.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout?)?.setEnableLoadMore(true)
                    (view?.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout?)?.finishLoadMore(false)
                }
            }

            override fun handleData(response: DiaryReplyOfCommunityByUidResult) {
                val pageResult = response.data
                if (pageResult != null) {
                    // A null rows list skips this block and is closed as a failure just below.
                    pageResult.rows?.let { datas ->
                        if (page == FIRST_PAGE) {
                            communityItemAdapter.setList(datas as MutableList<DiaryReplyOfCommunityByUid>)
                            (view?.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout?)?.finishRefresh(true)
                        } else {
                            // a page that was already loaded is not appended twice
                            if (currentPage != page) {
                                // For example, with currentPage 2, two quick pull-ups both ask for
                                // page 3; the first response appends and sets currentPage to 3, so
                                // the second finds page equal and only closes the gesture.
                                communityItemAdapter.addData(datas as MutableList<DiaryReplyOfCommunityByUid>)
                            }
                            (view?.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout?)?.finishLoadMore(true)
                        }
                    }
                    if (pageResult.rows == null) {
                        (view?.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout?)?.finishRefresh(false)
                        (view?.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout?)?.finishLoadMore(false)
                    }
                    (view?.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout?)?.setEnableLoadMore((pageResult.page
                            ?: 0) < (pageResult.pages ?: 0))
                    // Load more stays on only while page is below pages: page 2 of 3 keeps it, 3
                    // of 3 or both null (0 < 0) turns it off; then this page becomes the base for
                    // the next pull-up, even when rows was null.
                    currentPage = page
                } else {
                    (view?.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout?)?.finishRefresh(false)
                    (view?.findViewById<View>(R.id.refreshLayout) as SmartRefreshLayout?)?.finishLoadMore(false)
                }
            }

        }

        val params = LinkedHashMap<String, Any>()
        params["uid"] = uid
        params["page"] = page
        params["size"] = PAGE_SIZE
        LiveApi.instance.requestCached(context,
                "live-api" + "/v2.2/userDiary/getDiaryReplyOfCommunityByUid", params, null, callback);
    }

    companion object {
        private val FIRST_PAGE = 1
        private val PAGE_SIZE = 30
    }

}
