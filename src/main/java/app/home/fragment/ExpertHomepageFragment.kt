/*
 * Shows an expert's profile header, last ten results and currently selling recommendations above a
 * paged list of the expert's history records from the score domain. initView reads the expert id
 * and a homepage bean from the arguments. It builds the header inside the main adapter and fills
 * the header lists. initListeners loads page one, and load more requests the page after
 * currentPage. Clicking a recommendation in either list opens the muckraking screen with the
 * expert info, and does nothing when that info is missing.
 */
package app.home.fragment

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.adapter.ExpertRecommendAdapter
import app.live.adapter.ResultBackgroundAdapter
import app.live.util.LiveApi
import app.live.util.ResultCallback
import app.ui.DividerDecoration
import base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evrobex.mitebex.R
import com.evrobex.mitebex.activity.MuckrakingActivity
import com.evrobex.mitebex.model.ExpertHistoryFactResult
import com.evrobex.mitebex.model.ExpertHomepageBean
import com.evrobex.mitebex.model.ExpertUserInfoBean
import com.evrobex.mitebex.widgets.LoadingHeader
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.fragment_expert_homepage.*

/**
 * 专家的历史命中纪录主页
 */
class ExpertHomepageFragment : BaseFragment(R.layout.fragment_expert_homepage) {
    // Defaults to 0 when the argument is missing; sent as uid in every history request.
    private var expertId: Long = 0
    private var expertInfo: ExpertUserInfoBean? = null
    private lateinit var headerView: View
    private lateinit var expertRecommendAdapter: ExpertRecommendAdapter
    private lateinit var nearly10Adapter: ResultBackgroundAdapter
    private val firstPage = 1
    // Advances only after a response is handled, so a failed load more asks for the same next page
    // again.
    private var currentPage = firstPage
    // Handles item clicks for both the main list and the header's recommendation list.
    private val refreshListener = OnItemClickListener { adapter, view, position ->
        onRecommendClick(this, adapter, view, position)
    }

    companion object {

        private fun onRecommendClick(
            self: ExpertHomepageFragment,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            // Only ExpertRecommendAdapter clicks are handled; the cast below requires the clicked
            // item to be Serializable.
            if (adapter is ExpertRecommendAdapter) {
                if (self.expertInfo == null) {
                    return
                }
                val recommend = adapter.data[position]
                val context = self.requireContext()
                val intent = Intent(context, MuckrakingActivity::class.java)
                intent.putExtra("expert_user_info", self.expertInfo!!)
                intent.putExtra("expert_recommend", recommend as java.io.Serializable)
                intent.putExtra("is_from_expert_page", true)
                context.startActivity(intent)
            }
        }

        /**
         * Ignores the layout argument and always requests currentPage + 1.
         */
        private fun onLoadMore(self: ExpertHomepageFragment, it: RefreshLayout) {
            //仅会加载更多
            self.loadHistory(self.currentPage + 1)
        }
    }

    override fun initView() {
        val bundle = arguments
        // Missing arguments or a missing key leave expertId at 0.
        expertId = bundle?.getLong("expert_id", 0L) ?: 0L
        val homepageBean = bundle?.getSerializable("param_key") as? ExpertHomepageBean
        expertInfo = homepageBean?.userInfo
        headerView = LayoutInflater.from(context).inflate(R.layout.expert_homepage_header, null, false)
        expertRecommendAdapter = ExpertRecommendAdapter()
        // The header is inflated once and added to the main adapter; headerWithEmptyEnable keeps
        // it shown while the list is empty.
        expertRecommendAdapter.addHeaderView(headerView)
        expertRecommendAdapter.headerWithEmptyEnable = true
        expertRecommendAdapter.setOnItemClickListener(refreshListener)

        rvHistoryRecyclerView?.layoutManager = LinearLayoutManager(context)
        rvHistoryRecyclerView?.adapter = expertRecommendAdapter
        rvHistoryRecyclerView?.addItemDecoration(
            DividerDecoration(
                context,
                resources.getDimension(R.dimen.px02),
                0f,
                0f,
                R.color.color_cae7fd,
                null,
                null,
                true
            )
        )

        nearly10Adapter = ResultBackgroundAdapter()
        // The non-null assertions throw if the header layout lacks any of these views.
        headerView.findViewById<RecyclerView>(R.id.rvNearly10)!!.run {
            layoutManager = LinearLayoutManager(attachedContext, RecyclerView.HORIZONTAL, false)
            adapter = nearly10Adapter
        }
        // With no expert info this passes null, leaving the ten-result strip empty.
        nearly10Adapter.setList(expertInfo?.tenResult)

        refreshLayout?.setRefreshHeader(LoadingHeader(requireContext()))
        refreshLayout?.setOnLoadMoreListener { onLoadMore(this, it) }

        headerView.findViewById<TextView>(R.id.tvCurrentFlag)!!.run {
            visibility = View.VISIBLE
            // Fills the format with the recommendation count, or 0 when the bean has none, e.g. 3
            // recommendations give 3.
            text = String.format(getString(R.string.selling_muckraking), homepageBean?.recommend?.size ?: 0)
        }

        headerView.findViewById<View>(R.id.llCurrent)!!.visibility = View.VISIBLE
        headerView.findViewById<RecyclerView>(R.id.rvRecommend)!!.run {
            layoutManager = LinearLayoutManager(this@ExpertHomepageFragment.context)
            // A separate adapter instance from the main list; it shows the empty layout when the
            // bean has no recommendations.
            val adapter = ExpertRecommendAdapter()
            this.adapter = adapter
            if (null == homepageBean?.recommend || homepageBean?.recommend?.isEmpty() == true)
                adapter.setEmptyView(R.layout.empty_expert_recommend)
            else
                adapter.setList(homepageBean?.recommend)
            adapter.setOnItemClickListener(refreshListener)
        }
    }

    override fun initListeners() {
        loadHistory(firstPage)
    }

    /**
     * 获取历史命中记录
     */
    fun loadHistory(page: Int) {
        // LinkedHashMap keeps the insertion order uid, page, limit for the request parameters.
        val params: HashMap<String, Any> = LinkedHashMap()
        params["uid"] = expertId
        params["page"] = page
        params["limit"] = 10
        LiveApi.requestCached(
            requireContext(),
            "api/v2.1.0/okamiFact/expertHistoryFact",
            params,
            null,
            object : ResultCallback<ExpertHistoryFactResult>(ExpertHistoryFactResult::class.java) {
                override fun handleData(response: ExpertHistoryFactResult) {
                    // total is the overall record count shown in the header; received counts this
                    // page's items before null ids are removed and decides whether load more stays
                    // on.
                    val mem = response.data?.total ?: 0
                    val received = response.data?.data?.size ?: 0
                    headerView.findViewById<TextView>(R.id.tvHistoryCount)?.apply {
                        text = String.format(getString(R.string.history_muckraking), mem)
                    }?.visibility = View.VISIBLE
                    headerView.findViewById<View>(R.id.llHistory)!!.visibility = View.VISIBLE
                    response.data?.data?.let {
                        // Walks backwards so removeAt does not shift indexes still to visit; e.g.
                        // with ids [a, null, b], index 2 is kept, 1 removed, 0 kept.
                        for (i in it.size - 1 downTo 0) {
                            if (it[i]._id == null) {
                                it.removeAt(i)
                            }
                        }
                        // Page one replaces the list; later pages append.
                        if (page == firstPage)
                            expertRecommendAdapter.setList(it)
                        else
                            expertRecommendAdapter.addData(it)
                    }
                    currentPage = page
                    // A page with zero items turns load more off; any non-empty page keeps it on,
                    // even one shorter than the limit of 10.
                    refreshLayout?.setEnableLoadMore(received > 0)
                }

                override fun onFinish() {
                    // Runs on success and on failure, stopping both indicators; load more is
                    // always reported as finished successfully.
                    refreshLayout?.finishRefresh()
                    refreshLayout?.finishLoadMore(true)
                }
            },
            LiveApi.ApiDomain.SCORE
        )
    }

    // Left empty; loading starts from initListeners.
    override fun loadData() {
    }

}
